/*
 * Tests LINEHelper's sign-in and share flows under Robolectric, driving them through the Game
 * activity, which forwards each activity result to the helper. The Callbacks instance turns every
 * answer into one string in got, and each test compares that list or its last entry with the
 * expected sequence. start() rebuilds the helper's world before each test: fresh singletons with
 * the channel in meta-data, no stored session and no LINE app installed. login() starts a sign-in
 * and polls until it either opens a login screen, whose result the test then feeds back, or
 * answers straight from a cached session.
 */
package com.velvorix.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.linecorp.linesdk.LineSessionStore;
import com.velvorix.support.line.LINEHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LINETest {

    /**
     * Goes into meta-data as line_channel_id, is part of the session preference file name cleared
     * in start(), and is expected back as the channel_id extra of the login intent.
     */
    private static final String CHANNEL = "1650000001";
    /**
     * Removed in start() and installed only by shareStartsLineIntents, so whether this package is
     * present decides if a share starts an activity or reports "LINE is not installed.".
     */
    private static final String LINE_APP = "jp.naver.line.android";

    /**
     * A copy-on-write list, because sign-in answers may be added from a pool thread while login()
     * reads its size on the test thread.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private final Callbacks cb = new Callbacks();
    private Application app;
    private Game game;

    /** The game's activity: it hands its results to LINEHelper. */
    public static class Game extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Without this forwarding, receiveResult would reach only the activity and no sign-in
            // callback would ever fire.
            LINEHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** The game's callbacks (sign-in answers may come on a pool thread). */
    private class Callbacks implements LINEHelper.LINESignInCallback, LINEHelper.LINEShareCallback {
        public void onSuccess(String token, String uid, String name) {
            // Flattens a sign-in into "success token uid name", so a result built with
            // session("lt", "U1", "Lin") reads "success lt U1 Lin".
            got.add("success " + token + " " + uid + " " + name);
        }

        public void onSuccess() {
            got.add("shared");
        }

        public void onCancel() {
            got.add("cancel");
        }

        public void onError(String error) {
            got.add("error " + error);
        }
    }

    @Before
    public void start() {
        // The order matters: init drops the old LINEHelper, clearing the session preferences stops
        // a session saved by an earlier test from answering without a screen, and removing LINE
        // makes the app absent unless a test installs it.
        Bundle meta = new Bundle();
        meta.putString("line_channel_id", CHANNEL);
        app = TestGame.init(meta);
        app.getSharedPreferences("linesdk_session_" + CHANNEL, 0).edit().clear().commit();
        shadowOf(app.getPackageManager()).removePackage(LINE_APP);
        game = Robolectric.buildActivity(Game.class).setup().get();
        LINEHelper.getInstance().checkState(game);
    }

    /**
     * Asks for a sign-in and waits (bounded) for its pool task: returns the login screen it
     * started, or null once it has answered from the cached session.
     */
    private ShadowActivity.IntentForResult login() throws InterruptedException {
        // The count before the request, so any growth afterwards can only come from this sign-in.
        int before = got.size();
        LINEHelper.getInstance().requestLogin(game, cb);
        // Waits at most 10 s, polling every 10 ms, and fails the test if neither a screen nor an
        // answer appears.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // A started login screen is returned so the caller can feed it a result; the screen is
            // checked before the answers.
            ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
            if (screen != null) {
                return screen;
            }
            // A new answer without a screen means the helper answered from the cached session, and
            // null is returned for that case.
            if (got.size() > before) {
                return null;
            }
            Thread.sleep(10);
        }
        fail("no login answer");
        // Never reached, because fail throws; it only satisfies the compiler.
        return null;
    }

    private String last() {
        // Throws if no callback has fired yet.
        return got.get(got.size() - 1);
    }

    private static Intent session(String token, String uid, String name) {
        // Builds the result extras a successful login screen returns: the token, user id and
        // display name that end up in the success line.
        return new Intent().putExtra("access_token", token).putExtra("user_id", uid).putExtra("display_name", name);
    }

    @Test
    public void signInThroughLoginScreenReportsCancelErrorAndSuccess() throws Exception {
        ShadowActivity.IntentForResult screen = login();
        assertEquals(99699, screen.requestCode);
        assertEquals("com.linecorp.linesdk.action.LOGIN", screen.intent.getAction());
        assertEquals(CHANNEL, screen.intent.getStringExtra("channel_id"));
        // receiveResult finds the request code started with this intent and calls
        // Game.onActivityResult, which hands the result to LINEHelper.
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("cancel"), got);

        screen = login();
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("error", "server down"));
        assertEquals("error server down", last());

        screen = login();
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, session("lt", "U1", "Lin"));
        assertEquals(Arrays.asList("cancel", "error server down", "success lt U1 Lin"), got);
    }

    @Test
    public void signInReusesCachedSessionUnlessLogoutIsAsked() throws Exception {
        // Stores a session for this channel, so the next sign-in is expected to answer at once and
        // open no screen.
        LineSessionStore.save(app, CHANNEL, "ct", "U2", "Cached");
        assertNull(login());
        assertEquals("success ct U2 Cached", last());

        // Forces a login screen even though a cached session exists.
        LINEHelper.getInstance().setNeedLogout(true);
        ShadowActivity.IntentForResult screen = login();
        assertEquals(99699, screen.requestCode);
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, session("nt", "U3", "Fresh"));
        assertEquals("success nt U3 Fresh", last());

        // The new login cleared the flag and was kept as the session.
        assertNull(login());
        // The third answer repeats the fresh session, which shows it replaced the cached "ct"
        // session.
        assertEquals(Arrays.asList("success ct U2 Cached", "success nt U3 Fresh", "success nt U3 Fresh"), got);
    }

    @Test
    public void shareStartsLineIntents() throws Exception {
        // Registers LINE with the package manager, so the helper finds it installed and starts the
        // share intents.
        PackageInfo info = new PackageInfo();
        info.packageName = LINE_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LINE_APP;
        shadowOf(app.getPackageManager()).installPackage(info);

        LINEHelper.getInstance().shareText(game, "hi there", cb);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The text is form-encoded, so the space in "hi there" becomes "+".
        assertEquals("line://msg/text/hi+there", intent.getDataString());
        LINEHelper.getInstance().shareLink(game, "http://v.test/a?b=1", cb);
        // Every reserved character of the link is escaped: ":" becomes %3A, "/" becomes %2F, "?"
        // becomes %3F and "=" becomes %3D.
        assertEquals("line://msg/text/http%3A%2F%2Fv.test%2Fa%3Fb%3D1", shadowOf(game).getNextStartedActivity().getDataString());
        File image = new File(app.getCacheDir(), "shot.png");
        // Writes three bytes so the image file exists as a regular, non-empty file.
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3});
        }
        LINEHelper.getInstance().shareImage(game, image.getPath(), cb);
        // The image path is appended as it is, without escaping.
        assertEquals("line://msg/image/" + image.getPath(), shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("shared", "shared", "shared"), got);
    }

    @Test
    public void shareRefusesEmptyInputMissingFileAndMissingApp() {
        LINEHelper.getInstance().shareText(game, "", cb);
        LINEHelper.getInstance().shareLink(game, "", cb);
        LINEHelper.getInstance().shareImage(game, "", cb);
        LINEHelper.getInstance().shareImage(game, new File(app.getCacheDir(), "none.png").getPath(), cb);
        // A directory path is refused the same way as an empty or missing path.
        LINEHelper.getInstance().shareImage(game, app.getCacheDir().getPath(), cb);
        // Valid text and a valid link get past the input checks and fail only because LINE is
        // missing.
        LINEHelper.getInstance().shareText(game, "hi", cb);
        LINEHelper.getInstance().shareLink(game, "http://v.test", cb);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Arrays.asList("error no text", "error no link", "error no picture", "error no picture",
                "error no picture", "error LINE is not installed.", "error LINE is not installed."), got);
    }
}
