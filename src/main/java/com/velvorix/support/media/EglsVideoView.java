/*
 * Plays one video from a Uri on its own surface and, unless stretching is enabled, sizes the view
 * to the video's aspect ratio. Surface callbacks drive the player's life. surfaceChanged builds a
 * MediaPlayer and prepares it asynchronously; onPrepared marks it ready once the surface matches
 * the video size and restores the last requested state; surfaceDestroyed saves the position and
 * frees the player. The public controls act only while a player exists and isVideoPrepared is set,
 * and each videoStatus change is reported to the optional OnVideoPlayListener. Set the video Uri
 * before the surface is sized, because prepare returns early without one.
 */
package com.velvorix.support.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.velvorix.support.interfaces.OnVideoPlayListener;
import com.velvorix.support.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 类 EglsVideoView 保持原始比例的视频播放
 */
public class EglsVideoView extends SurfaceView implements
        SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    private Context mContext = null;

    private SurfaceHolder mSurfaceHolder = null;

    /**
     * Last surface size reported by surfaceChanged; onPrepared compares it with the video size
     * before marking the player ready.
     */
    private int mSurfaceWidth;

    private int mSurfaceHeight;

    private MediaPlayer mMediaPlayer = null;

    private OnVideoPlayListener mOnVideoPlayListener = null;

    /**
     * Gate for every public control: set only in onPrepared, and cleared by prepare, release and
     * surfaceDestroyed.
     */
    private boolean isVideoPrepared = false;

    @SuppressWarnings("unused")
    private boolean isNeedPrepare = false;

    private Uri videoUri = null;

    /**
     * Cached duration in milliseconds; 0 means not yet read, so getDuration asks the player on its
     * next call.
     */
    private int totalTime = 0;

    /**
     * Position in milliseconds to restore after the player is rebuilt. pause, seekTo and
     * surfaceDestroyed set it, and onSeekComplete resets it to 0.
     */
    private int seekTime = 0;

    /**
     * When false, onMeasure shrinks one side of the view to keep the video's aspect ratio; when
     * true, the view takes the full size it is offered.
     */
    private boolean isEnableStretch = false;

    // 0:未开始 1:播放 2:暂停 3:恢复 4:停止 5:播放完毕 -1:释放
    private int videoStatus = 0;

    private int videoBufferPercent = 0;

    /**
     * Video size from onPrepared or onVideoSizeChanged; 0 until the player reports it, and
     * onMeasure ignores it while either side is 0.
     */
    private int videoWidth;

    private int videoHeight;

    public EglsVideoView(Context context) {
        super(context);
        init(context);
    }

    public EglsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EglsVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 开始播放
     */
    public void start() {
        // Does nothing before onPrepared has run, so a start() call made too early is not queued.
        if (mMediaPlayer != null && isVideoPrepared) {
            mMediaPlayer.start();
            videoStatus = 1;
            if (null != mOnVideoPlayListener) {
                mOnVideoPlayListener.onStatus(videoStatus);
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mMediaPlayer != null && isVideoPrepared) {
            // The position is saved even when the player is not playing, so a later rebuild can
            // seek back to it.
            seekTime = mMediaPlayer.getCurrentPosition();
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                videoStatus = 2;
                if (null != mOnVideoPlayListener) {
                    mOnVideoPlayListener.onStatus(videoStatus);
                }
            }
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {
        if (mMediaPlayer != null && isVideoPrepared) {
            if (mMediaPlayer.isPlaying() == false) {
                // Status 1 or 3 means playback was running before the player was rebuilt, so it
                // seeks to the saved position and onSeekComplete starts it. Other statuses, such
                // as a plain pause, resume with start() from the current position.
                if (videoStatus == 1 || videoStatus == 3) {
                    mMediaPlayer.seekTo(seekTime);
                } else {
                    mMediaPlayer.start();
                }
                videoStatus = 3;
                if (null != mOnVideoPlayListener) {
                    mOnVideoPlayListener.onStatus(videoStatus);
                }
            }
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mMediaPlayer != null && isVideoPrepared) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                // A stopped player must be prepared again before start() or resume() can play it.
                mMediaPlayer.prepareAsync();
                videoStatus = 4;
                if (null != mOnVideoPlayListener) {
                    mOnVideoPlayListener.onStatus(videoStatus);
                }
            }
        }
    }

    /**
     * 释放MediaPlayer
     */
    public void release() {
        if (mMediaPlayer != null && isVideoPrepared) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            // The next surfaceChanged prepares a new player for the video set then.
            isVideoPrepared = false;
            videoStatus = -1;
            if (null != mOnVideoPlayListener) {
                mOnVideoPlayListener.onStatus(videoStatus);
            }
        }
    }

    /**
     * 获取播放位置
     */
    public int getCurrentPosition() {
        if (mMediaPlayer != null && isVideoPrepared) {
            // 只有当mMediaPlayer处于Prepare,Start,Pause,Stop,Playback状态它的getCurrentPosition方法才有效
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * 设置播放位置
     */
    public void seekTo(int msec) {
        // Stored first so that a seek requested before preparation is still applied by onPrepared
        // for statuses 1, 2, 3 and 5.
        seekTime = msec;
        if (mMediaPlayer != null && isVideoPrepared) {
            try {
                mMediaPlayer.seekTo(msec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 视频是否准备完毕
     */
    public boolean isVideoPrepared() {
        return isVideoPrepared;
    }

    /**
     * 视频是否在播放
     */
    public boolean isPlaying() {
        if (mMediaPlayer != null && isVideoPrepared) {
            // 只有当mMediaPlayer处于Prepare,Start,Pause,Stop,Playback状态它的isPlaying方法才有效
            return mMediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * 获取视频缓冲的百分比
     */
    public int getVideoBufferPercent() {
        // Returns the last percent from onBufferingUpdate; prepare resets it to 0 for each new
        // player.
        if (mMediaPlayer != null) {
            return videoBufferPercent;
        } else {
            return 0;
        }
    }

    /**
     * 获取视频总长度
     */
    public int getDuration() {
        if (mMediaPlayer != null && isVideoPrepared) {
            // 只有当mMediaPlayer处于Prepare,Start,Pause,Stop,Playback状态它的getDuration方法才有效
            if (totalTime > 0) {
                return totalTime;
            } else {
                totalTime = mMediaPlayer.getDuration();
                return totalTime;
            }
        } else {
            totalTime = 0;
            return totalTime;
        }
    }

    /**
     * 获取播放器对象
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * 设置视频路径
     */
    public void setVideoUri(Uri uri) {
        videoUri = uri;
    }

    /**
     * 设置视频路径
     */
    public void setVideoPath(String path) {
        videoUri = Uri.parse(path);
    }

    /**
     * 设置是否允许拉伸
     */
    public void setEnableStretch(boolean flag) {
        isEnableStretch = flag;
    }

    /**
     * 设置播放状态监听
     */
    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        mOnVideoPlayListener = listener;
    }

    /**
     * 获取视频宽
     */
    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * 获取视频高
     */
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * 准备视频和播放器
     */
    private void prepare() {
        if (videoUri == null || mSurfaceHolder == null) {
            return;
        }

        // Status 0 is reported only before any playback; a rebuild after pausing or playing does
        // not report it again.
        if (videoStatus == 0 && null != mOnVideoPlayListener) {
            mOnVideoPlayListener.onStatus(videoStatus);
        }

        // 发送广播暂停音乐播放
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        mContext.sendBroadcast(intent);

        // The old player is dropped before a new one is built, so at most one player holds the
        // surface.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        try {
            isVideoPrepared = false;
            totalTime = 0;
            videoBufferPercent = 0;

            // If setDataSource or a later step throws one of the caught exceptions, the new player
            // stays assigned but is never prepared, so isVideoPrepared stays false and the public
            // controls do nothing.
            mMediaPlayer = makeMediaPlayer(mContext);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setDataSource(mContext, videoUri);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("rawtypes")
    private MediaPlayer makeMediaPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Below API 19 the plain player is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return mediaPlayer;
        try
        {
            // From API 19 on, it builds an android.media.SubtitleController through reflection,
            // passing the Context and null for the time provider and listener. It stores a new
            // Handler in the controller's mHandler field and attaches the controller to the player
            // with setSubtitleAnchor and a null anchor. Any failure along the way is printed, and
            // the player is returned without a controller.
            Class cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class cSubtitleController = Class.forName("android.media.SubtitleController");
            Class iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
            Class iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

            Constructor constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

            Object subtitleInstance = constructor.newInstance(context, null, null);

            Field f = cSubtitleController.getDeclaredField("mHandler");

            f.setAccessible(true);
            try {
                // new Handler() binds to the looper of the calling thread, which is the thread
                // that runs prepare.
                f.set(subtitleInstance, new Handler());
            }
            catch (IllegalAccessException e)
            {
                return mediaPlayer;
            }
            finally
            {
                // Field access is switched back off whether or not the set succeeded.
                f.setAccessible(false);
            }

            Method setSubtitleAnchorMethod = mediaPlayer.getClass().getMethod("setSubtitleAnchor", new Class[]{cSubtitleController, iSubtitleControllerAnchor});
            setSubtitleAnchorMethod.invoke(mediaPlayer, new Object[]{subtitleInstance, null});

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return mediaPlayer;
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        mContext = context;

        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Puts the video surface above the window, and above other media surfaces, so the video is
        // not hidden behind the view hierarchy.
        this.setZOrderOnTop(true);
        this.setZOrderMediaOverlay(true);
        this.requestFocus();
    }

    public void onPrepared(MediaPlayer mp) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        LogUtil.d("videoWidth = " + videoWidth);
        LogUtil.d("videoHeight = " + videoHeight);
        if (videoWidth != 0 && videoHeight != 0) {
            // setFixedSize resizes the surface to the video size. If the sizes differ now, the
            // resulting surfaceChanged finds isVideoPrepared false and calls prepare again, and
            // the new player's onPrepared then sees matching sizes.
            getHolder().setFixedSize(videoWidth, videoHeight);
            if (mSurfaceWidth == videoWidth && mSurfaceHeight == videoHeight) {
                if (mMediaPlayer != null && isVideoPrepared == false) {
                    isVideoPrepared = true;
                    // Status 1 or 3 resumes through a seek to the saved position. Status 2 only
                    // seeks, since onSeekComplete does not start for 2, so the video stays paused.
                    // Status 5 seeks and onSeekComplete starts playback. Any other status starts
                    // from the beginning.
                    switch (videoStatus) {
                        case 1:
                        case 3:
                            resume();
                            break;
                        case 2:
                            seekTo(seekTime);
                            break;
                        case 5:
                            seekTo(seekTime);
                            break;
                        default:
                            start();
                            break;
                    }
                }
            }
        }
    }

    public void onCompletion(MediaPlayer mp) {
        videoStatus = 5;
        if (mOnVideoPlayListener != null) {
            mOnVideoPlayListener.onStatus(videoStatus);
        }
    }

    public void onSeekComplete(MediaPlayer mp) {
        // Statuses 1, 3 and 5 restart playback after a seek. A seek made while paused (status 2)
        // leaves the player paused.
        seekTime = 0;
        if (videoStatus == 1
                || videoStatus == 3
                || videoStatus == 5) {
            mp.start();
        }
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        videoBufferPercent = percent;
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.d("what = " + what);
        LogUtil.d("extra = " + extra);
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called
        // for it.
        return true;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (isEnableStretch == false) {
            if (videoWidth > 0 && videoHeight > 0) {
                // Landscape example: a 1080x720 offer with a 1920x1080 video gives temp_width
                // 1920*720/1080 = 1280, which exceeds 1080. Height then becomes 1080*1080/1920 =
                // 607 after integer division, so the view measures 1080x607.
                if (width > height) {
                    int temp_width = videoWidth * height / videoHeight;
                    if (temp_width > width) {
                        height = videoHeight * width / videoWidth;
                    } else {
                        width = temp_width;
                    }
                } else {
                    // Portrait example: a 720x1280 offer with a 1920x1080 video gives temp_height
                    // 1080*720/1920 = 405, which fits within 1280. The view measures 720x405.
                    int temp_height = videoHeight * width / videoWidth;
                    if (temp_height > height) {
                        width = videoWidth * height / videoHeight;
                    } else {
                        height = temp_height;
                    }
                }
            }
        }

        LogUtil.d("width = " + width);
        LogUtil.d("height = " + height);
        setMeasuredDimension(width, height);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceHolder = holder;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        LogUtil.d("mSurfaceWidth = " + mSurfaceWidth);
        LogUtil.d("mSurfaceHeight = " + mSurfaceHeight);
        // Each size change before the player is ready rebuilds it; once prepared, later size
        // changes keep the current player.
        if (isVideoPrepared == false) {
            prepare();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            // The position is saved and videoStatus is left as it was, so after the next
            // surfaceChanged rebuilds the player, onPrepared can return to the same point and
            // state.
            seekTime = mMediaPlayer.getCurrentPosition();
            isVideoPrepared = false;
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Unlike onPrepared, this only updates the stored size and the surface size and does not
        // mark the player ready.
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        LogUtil.d("videoWidth = " + videoWidth);
        LogUtil.d("videoHeight = " + videoHeight);
        if (videoWidth != 0 && videoHeight != 0) {
            getHolder().setFixedSize(videoWidth, videoHeight);
        }
    }

}
