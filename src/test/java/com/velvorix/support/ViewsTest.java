/*
 * Robolectric tests for the support library's views: a video player driven through its surface
 * callbacks and the main looper, two text views that shrink text to fit their width, a draggable
 * frame kept inside the display size held in GameSettings, a log watcher inflated from a layout,
 * and an edit text that reports Back before the input method. Each test builds a fresh Activity
 * through activity(), which calls TestGame.reset() first. The video test registers
 * ShadowMediaPlayer media info for the path before the player opens it, and idles the main looper
 * so that queued prepare and start work runs.
 */
package com.velvorix.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.media.EglsVideoPlayer;
import com.velvorix.support.media.EglsVideoView;
import com.velvorix.support.views.AutoScaleMinSizeTextView;
import com.velvorix.support.views.AutoScaleSingleTextView;
import com.velvorix.support.views.FloateLayout;
import com.velvorix.support.views.KeyBackListenerEditText;
import com.velvorix.support.views.LogWatcherView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * setup() drives the activity through create, start and resume, so the views built on it get a
     * live context.
     */
    private Activity activity() {
        TestGame.reset();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads which drawable resource the view's current image came from, which is how the tests
     * tell the play, pause and stop icons apart.
     */
    private static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void videoPlaysPausesResumesAndSkips() {
        Activity activity = activity();
        String path = "file:///sdcard/intro.mp4";
        // Registers a 5000 ms clip with a 10 ms preparation delay for this exact Uri, so it has to
        // happen before setVideoPath opens the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(5000, 10));
        EglsVideoPlayer player = new EglsVideoPlayer(activity);
        final List<Integer> statuses = new ArrayList<>();
        player.setOnVideoPlayListener(statuses::add);
        player.setVideoPath(path);
        // The player's children are taken by position: 0 is the video view, 1 the centre icon, 2
        // the control clicked later as the skip.
        EglsVideoView video = (EglsVideoView) player.getChildAt(0);
        ImageView centre = (ImageView) player.getChildAt(1);

        // the surface comes up at the video's size; the player prepares and starts
        video.surfaceCreated(video.getHolder());
        video.surfaceChanged(video.getHolder(), 0, 320, 240);
        ShadowMediaPlayer media = shadowOf(video.getMediaPlayer());
        // Sets the size the shadow reports to match the surface; the 50 ms idle then outlasts the
        // 10 ms preparation delay, so prepare completes and playback starts.
        ReflectionHelpers.setField(media, "videoWidth", 320);
        ReflectionHelpers.setField(media, "videoHeight", 240);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(video.isVideoPrepared());
        assertTrue(video.isPlaying());
        // Prepare reports 0 and start reports 1; while playing, the centre icon shows the play
        // drawable.
        assertEquals(Arrays.asList(0, 1), statuses);
        assertEquals(R.drawable.velvorix_support_media_play, iconOf(centre));

        // Each click toggles: pausing shows the icon with the pause drawable and reports 2, and
        // resuming hides it, restores the play drawable and reports 3.
        centre.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, centre.getVisibility());
        assertEquals(R.drawable.velvorix_support_media_pause, iconOf(centre));
        centre.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, centre.getVisibility());
        assertEquals(Arrays.asList(0, 1, 2, 3), statuses);
        assertEquals(R.drawable.velvorix_support_media_play, iconOf(centre));

        // Clicking child 2 reports -2, the fifth status.
        player.getChildAt(2).performClick();
        assertEquals(-2, (int) statuses.get(4));

        player.stop();
        assertEquals(R.drawable.velvorix_support_media_stop, iconOf(centre));
        // a stopped video plays again (a player used in a wrong state fails, as on a device)
        media.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        player.resume();
        assertTrue(video.isPlaying());
        player.release();
        // After -2, stop adds 4, resume adds 3 and release adds -1.
        assertEquals(Arrays.asList(0, 1, 2, 3, -2, 4, 3, -1), statuses);

        // the released view prepares a new player when its surface comes up again
        video.surfaceChanged(video.getHolder(), 0, 320, 240);
        // The view hands out a new MediaPlayer here, so its shadow needs the video size set again
        // before it can prepare.
        media = shadowOf(video.getMediaPlayer());
        ReflectionHelpers.setField(media, "videoWidth", 320);
        ReflectionHelpers.setField(media, "videoHeight", 240);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(video.isPlaying());
    }

    @Test
    public void autoScaleTextViewsShrinkToFit() {
        // At xxhdpi the scaled density is 3, so setTextSize(100f) in sp gives the 300 px checked
        // below.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        Activity activity = activity();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.contentDescription, "egls_support_dp_48").build();
        AutoScaleMinSizeTextView min = new AutoScaleMinSizeTextView(activity, attrs);
        min.setTextSize(100f);
        float max = min.getTextSize();
        assertEquals(300f, max, 0f);
        int minSize = activity.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_48);
        min.setText("0123456789");
        // too narrow even at the dimen's size: stops there
        min.layout(0, 0, 5, 50);
        assertEquals(minSize, min.getTextSize(), 0f);
        // wide enough again: back to the size the game set
        min.layout(0, 0, 2000, 50);
        assertEquals(max, min.getTextSize(), 0f);

        AutoScaleSingleTextView single = new AutoScaleSingleTextView(activity);
        float start = single.getTextSize();
        single.setText("0123456789");
        // At 2000 px the ten digits fit, so the start size stays; at 2 px they must shrink below
        // it, and no floor is asserted for this view.
        single.layout(0, 0, 2000, 50);
        assertEquals(start, single.getTextSize(), 0f);
        single.layout(0, 0, 2, 50);
        assertTrue(single.getTextSize() < start);
    }

    /** A touch handed to the view itself, or dispatched through it as Android does. */
    private static boolean touch(View view, int action, float x, float y, boolean dispatch) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        try {
            // With dispatch false, onTouchEvent is called directly, which skips hit testing and
            // interception; the event is recycled in finally because obtain takes it from a pool.
            return dispatch ? view.dispatchTouchEvent(event) : view.onTouchEvent(event);
        } finally {
            event.recycle();
        }
    }

    /**
     * The move goes in one step from the press point to the end point, so the view sees a single
     * delta.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY, false);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY, false);
        touch(view, MotionEvent.ACTION_UP, toX, toY, false);
    }

    @Test
    public void floateLayoutDragsInsideDisplayAndLogWatcherInflates() {
        Activity activity = activity();
        // The frame is kept inside these static sizes, not the window: with a 200 x 100 frame, X
        // stays within 0..800 and Y within 0..500.
        GameSettings.deviceDisplayWidth = 1000;
        GameSettings.deviceDisplayHeight = 600;
        FloateLayout floate = new FloateLayout(activity);
        floate.layout(0, 0, 200, 100);

        // Moving is off until setEnableMove(true), so this drag leaves the frame where it is.
        drag(floate, 50, 50, 150, 120);
        assertEquals(0f, floate.getX(), 0f);
        floate.setEnableMove(true);
        // A 10 x 10 move with moving enabled still leaves X at 0.
        drag(floate, 50, 50, 60, 60);
        assertEquals(0f, floate.getX(), 0f);
        // A delta of (100, 70) moves the frame from (0, 0) to (100, 70).
        drag(floate, 50, 50, 150, 120);
        assertEquals(100f, floate.getX(), 0f);
        assertEquals(70f, floate.getY(), 0f);
        // From (100, 70) the huge delta is held at 1000 - 200 = 800 and 600 - 100 = 500.
        drag(floate, 50, 50, 5000, 5000);
        assertEquals(800f, floate.getX(), 0f);
        assertEquals(500f, floate.getY(), 0f);
        // The huge negative delta is held at the top left corner, (0, 0).
        drag(floate, 500, 500, -5000, -5000);
        assertEquals(0f, floate.getX(), 0f);
        assertEquals(0f, floate.getY(), 0f);
        // in a parent, as on screen, the enabled frame takes the press and so gets the drag
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(floate);
        parent.layout(0, 0, 1000, 600);
        floate.layout(0, 0, 200, 100);
        // DOWN returns true only if the frame consumes the press, which makes it the touch target
        // for the MOVE and UP that follow.
        assertTrue(touch(parent, MotionEvent.ACTION_DOWN, 50, 50, true));
        touch(parent, MotionEvent.ACTION_MOVE, 150, 120, true);
        touch(parent, MotionEvent.ACTION_UP, 150, 120, true);
        // X goes from 0 to 100, the same as a direct drag; Y is not checked here.
        assertEquals(100f, floate.getX(), 0f);

        // The constructor inflates the bar and the content and gives the view FrameLayout params
        // 96dp high.
        LogWatcherView watcher = new LogWatcherView(activity);
        TextView bar = watcher.getWatcheBar();
        assertNotNull(watcher.getWatcherContent());
        assertSame(bar, watcher.findViewById(R.id.tv_watcher_bar));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) watcher.getLayoutParams();
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_96), params.height);
        watcher.layout(0, 0, 200, 100);
        // Dragging 100 px down moves the watcher's Y from 0 to 100; only the vertical move is
        // checked.
        assertTrue(touch(watcher, MotionEvent.ACTION_DOWN, 10, 10, true));
        touch(watcher, MotionEvent.ACTION_MOVE, 10, 110, true);
        touch(watcher, MotionEvent.ACTION_UP, 10, 110, true);
        assertEquals(100f, watcher.getY(), 0f);
    }

    @Test
    public void keyBackReportedBeforeIme() {
        Context context = activity();
        KeyBackListenerEditText edit = new KeyBackListenerEditText(context);
        final List<Integer> backs = new ArrayList<>();
        edit.setOnKeyBackListener(event -> backs.add(event.getAction()));
        // Enter passed to onKeyPreIme must not reach the listener, while both Back events sent
        // through dispatchKeyEventPreIme arrive in order, DOWN then UP.
        edit.onKeyPreIme(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), backs);
    }
}
