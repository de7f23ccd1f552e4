/*
 * Adapts the native ijkplayer to the AbstractMediaPlayer contract. The constructor creates one
 * IjkMediaPlayer, applies fixed options and registers one listener holder for every native
 * callback; the holder updates the integer play state and forwards events to the base class notify
 * methods. setDataSource chooses how bytes reach the player: a FileMediaDataSource for file URIs
 * and masked local files, a plain path for other local files, or a network URL with a uuid query
 * parameter. Positions are in seconds in this class and in milliseconds in the native player.
 * After prepare, a Timer polls the position and reports each change until release or reset cancels
 * it.
 */
package com.zenberix.player.mediaplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.zenberix.BJVideoPlayerSDK;
import com.zenberix.player.BJFileLog;
import com.zenberix.player.utils.DispatchAsync;
import com.zenberix.player.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class IJKMediaPlayer extends AbstractMediaPlayer {

    private final static String TAG = IJKMediaPlayer.class.getSimpleName();
    /**
     * Base mask for files with the wz1 suffix; getNewMask shifts each of its characters by the
     * file length before FileMediaDataSource receives it.
     */
    private static final String BASE_MASK_WZ1 = "f134bd8a17d2f500053b15dacf18a6667f7d156d2db1447ec379cfc28bb2035fWZ1";
    /**
     * Static, so it is shared by all instances. start() reads it only when it must wait for a
     * surface, and clears it in that case so it covers a single start.
     */
    public static boolean isPlayBackground = false;
    private final Object mInitLock = new Object();
    /**
     * Set by release() so that start, pause and setDisplay skip a released native player, and a
     * second release() does not release it again.
     */
    private volatile boolean mIsReleased = false;
    private volatile Long lastPosOnPause = null;
    private volatile Timer updatePositionTimer = null;
    private IjkMediaPlayer mMediaPlayer;
    private SurfaceView _surfaceView;
    private IjkMediaPlayerListenerHolder ijkMediaPlayerListenerHolder;
    /**
     * Seconds to seek to once preparation finishes; onPrepared consumes it and sets it back to 0,
     * and reset and release also clear it.
     */
    private int mStartPosition;
    private String mDataSource;
    private String videoPath;
    /**
     * When non-null, local absolute paths always go through FileMediaDataSource, even when the
     * suffix gives an empty mask.
     */
    private OnDecodeListener decodeListener;
    private long fileSize;
    private Context context;


    /**
     * One holder object is registered for all eight callback kinds, so every native event reaches
     * the same weakly referenced instance.
     */
    public IJKMediaPlayer(Context context) {
        super();
        this.context = context;
        synchronized (mInitLock) {
            Log.d(TAG, "use IjkMediaPlayer of :" + IjkMediaPlayer.class.getCanonicalName());
            BJFileLog.d(IJKMediaPlayer.class, "IJKMediaPlayer", "use IjkMediaPlayer of :" + IjkMediaPlayer.class.getCanonicalName());
            mMediaPlayer = new IjkMediaPlayer();
            //ijkmediaplayer 日志级别
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_WARN);
            setIJKOption();
            ijkMediaPlayerListenerHolder = new IjkMediaPlayerListenerHolder(this);
            mMediaPlayer.setOnPreparedListener(ijkMediaPlayerListenerHolder);
            mMediaPlayer.setOnVideoSizeChangedListener(ijkMediaPlayerListenerHolder);
            mMediaPlayer.setOnCompletionListener(ijkMediaPlayerListenerHolder);
            mMediaPlayer.setOnErrorListener(ijkMediaPlayerListenerHolder);
            mMediaPlayer.setOnInfoListener(ijkMediaPlayerListenerHolder);
            mMediaPlayer.setOnBufferingUpdateListener(ijkMediaPlayerListenerHolder);
            mMediaPlayer.setOnSeekCompleteListener(ijkMediaPlayerListenerHolder);
            mMediaPlayer.setOnTimedTextListener(ijkMediaPlayerListenerHolder);

        }
    }

    @Override
    public void setDisplay(SurfaceView surfaceView) {
        synchronized (mInitLock) {
            if (!mIsReleased && surfaceView != null) {
                // The view is kept so that start() can later check whether its surface is valid
                // yet.
                mMediaPlayer.setDisplay(surfaceView.getHolder());
                _surfaceView = surfaceView;
            }
        }
    }

    /**
     * videoPath is assigned first because the network branch rewrites it with the uuid, while
     * mDataSource keeps the path as given. For a missing local file the method shows a toast and
     * returns early, setting no source and leaving mDataSource and mStartPosition unchanged.
     */
    @Override
    public void setDataSource(String path, int position) throws IOException, IllegalArgumentException, IllegalStateException {
        videoPath = path;
        BJFileLog.d(IJKMediaPlayer.class, "setDataSource", "position:" + position);
        if (mMediaPlayer != null) {
            Uri uri = Uri.parse(path);
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
                FileMediaDataSource mediaDataSource = new FileMediaDataSource(new File(uri.getPath()));
                mMediaPlayer.setDataSource(mediaDataSource);
            } else if (path.startsWith("/")) {
                File file = new File(path);
                //本体文件未下载
                if (!file.exists() || !file.isFile()) {
                    if (context != null) {
                        Toast.makeText(context, "视频文件不存在，请重新下载", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                String fileSuffix = FileUtils.getFileSuffix(file);
                String BASE_MASK = getBaseMask(fileSuffix);
                // The plain path is used only when the suffix has no mask and no decode listener
                // is set. For example, a .mp4 file with no listener goes straight to the native
                // player.
                if (TextUtils.isEmpty(BASE_MASK) && decodeListener == null) {
                    mMediaPlayer.setDataSource(videoPath);
                } else {
                    // The mask depends on the full file length in bytes, so a given file always
                    // produces the same mask.
                    char[] newMask = getNewMask(BASE_MASK, file.length());
                    FileMediaDataSource mediaDataSource = new FileMediaDataSource(new File(path));
                    mediaDataSource.setMask(newMask);
                    mediaDataSource.setOnDecodeListener(decodeListener);
                    mMediaPlayer.setDataSource(mediaDataSource);
                }
            } else {
                // Network sources get a uuid from the SDK instance as a query parameter. A URL
                // ending in v.mp4 gets ?uuid=..., and one ending in v.mp4?a=1 gets &uuid=....
                try {
                    String uuid = BJVideoPlayerSDK.getInstance().getUUID();
                    try {
                        URI videoUri = new URI(videoPath);
                        String query = videoUri.getQuery();
                        if (query == null) {
                            videoPath = videoPath + "?" + "uuid=" + uuid;
                        } else {
                            videoPath = videoPath + "&" + "uuid=" + uuid;
                        }
                    } catch (URISyntaxException e) {
                        // If the URL can't be parsed, no uuid is added and the path is used as
                        // given.
                        e.printStackTrace();
                    }
                    mMediaPlayer.setDataSource(videoPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The exception is printed and rethrown, so callers still receive the
                    // IOException.
                    throw e;
                }
            }
            Log.d(TAG, "setDataSource " + path + " " + position);
            BJFileLog.d(IJKMediaPlayer.class, "IJKMediaPlayer", "setDataSource " + path + " " + position);
        }
        mDataSource = path;
        this.mStartPosition = position;
    }

    /**
     * Only the exact, case-sensitive suffix wz1 maps to a mask. mp4, any other suffix, and an
     * empty or null suffix all return the empty string.
     */
    private String getBaseMask(String fileSuffix) {
        String BASE_MASK = "";
        if (!TextUtils.isEmpty(fileSuffix) && !fileSuffix.equals("mp4")) {
            switch (fileSuffix) {
                case "wz1":
                    BASE_MASK = BASE_MASK_WZ1;
                    break;
            }
        }

        return BASE_MASK;
    }

    /**
     * Adds the file size to each character code and keeps the result modulo 256. For example, code
     * 97 with a 1000-byte file gives (97 + 1000) % 256 = 73. The sum is computed as a long, so
     * large sizes don't overflow before the modulo. An empty mask yields an empty array.
     */
    private char[] getNewMask(String mask, long fileSize) {
        char[] maskBytes = mask.toCharArray();
        for (int i = 0; i < maskBytes.length; i++) {
            maskBytes[i] = (char) ((maskBytes[i] + fileSize) % 256);
        }
        return maskBytes;
    }

    @Override
    public void setDecodeListener(OnDecodeListener decodeListener) {
        this.decodeListener = decodeListener;
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mMediaPlayer != null) {
            mMediaPlayer.prepareAsync();
            // State 1 covers preparation in progress; onPrepared in the listener holder later
            // moves it to 2.
            setPlayerState(1);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (mMediaPlayer != null) {
            // If a surface view is set but its surface isn't ready, starting waits for a one-shot
            // surfaceCreated callback. With no view set, or with a valid surface, playback starts
            // at once.
            if (_surfaceView != null && !_surfaceView.getHolder().getSurface().isValid()) {
                Log.i(TAG, "start wait surface");
                BJFileLog.i(IJKMediaPlayer.class, "IJKMediaPlayer", "start wait surface");
                _surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder surfaceHolder) {
                        // This locks on the callback object itself, not on the IJKMediaPlayer
                        // instance.
                        synchronized (this) {
                            Log.i(TAG, "surfaceCreated at start() callback");
                            BJFileLog.i(IJKMediaPlayer.class, "IJKMediaPlayer", "surfaceCreated at start() callback");
                            if (_surfaceView != null && _surfaceView.getHolder() != null) {
                                // The callback removes itself first so that a later surface
                                // recreation does not start playback again.
                                _surfaceView.getHolder().removeCallback(this);
                            }

                            // Stop, reset and release all set state 0, so the start is skipped if
                            // any of them ran while waiting for the surface.
                            if (mMediaPlayer != null && !mIsReleased && getPlayState() != 0) {
                                // The display is reattached to the newly created surface before
                                // the native start.
                                setDisplay(_surfaceView);
                                mMediaPlayer.start();
                                setPlayerState(8);
                            }
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    }
                });
                //后台播放时不等待 surface，直接开始
                if (isPlayBackground) {
                    // The flag is cleared before starting so only this one call skips the wait;
                    // the surface callback stays registered.
                    isPlayBackground = false;
                    if (mMediaPlayer != null && !mIsReleased && getPlayState() != 0) {
                        mMediaPlayer.start();
                        setPlayerState(8);
                    }
                }
            } else {
                //surface 可用或未设置 surfaceView，直接播放
                Log.i(TAG, "start straight");
                BJFileLog.i(IJKMediaPlayer.class, "IJKMediaPlayer", "start straight");
                if (mMediaPlayer != null && !mIsReleased && getPlayState() != 0) {
                    mMediaPlayer.start();
                    setPlayerState(8);
                }
            }
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            // State 0 turns later start and pause calls into no-ops until prepareAsync sets a new
            // state; the position timer keeps running.
            setPlayerState(0);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        // Skipped in state 0 (set by stop, reset and release) and state 16 (set by onCompletion).
        if (mMediaPlayer != null && !mIsReleased && getPlayState() != 0 && getPlayState() != 16) {
            this.mMediaPlayer.pause();
            setPlayerState(4);
        }

    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }


    @Override
    public void seekTo(long seconds) throws IllegalStateException {
        if (mMediaPlayer != null) {
            // Seconds are converted to the milliseconds the native player expects, e.g. 90 becomes
            // 90000.
            mMediaPlayer.seekTo(seconds * 1000);
        }
    }

    @Override
    public long getCurrentPosition() {
        long position = 0;
        if (mMediaPlayer != null) {
            try {
                // Native milliseconds are truncated to whole seconds, e.g. 1999 ms reads as 1. Any
                // exception from the native call leaves the result at 0.
                position = mMediaPlayer.getCurrentPosition() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    @Override
    public long getDuration() {
        long duration = 0;
        if (mMediaPlayer != null) {
            try {
                // Uses the same truncation to seconds; the result is 0 when there is no player or
                // the native call throws.
                duration = mMediaPlayer.getDuration() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    @Override
    public void release() {
        // mIsReleased ensures the native release runs at most once, while the start position and
        // the timer are cleared on every call.
        if (mMediaPlayer != null && !mIsReleased) {
            mIsReleased = true;
            mMediaPlayer.release();
            setPlayerState(0);
        }
        mStartPosition = 0;
        stopUpdatePositionTimer();
    }

    @Override
    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            // The constructor's options are applied again after the native reset, so the next data
            // source is prepared with the same settings.
            setIJKOption();
            setPlayerState(0);
        }
        stopUpdatePositionTimer();
        mStartPosition = 0;
    }

    /**
     * Called from the constructor and after each reset(), so every preparation sees the same
     * option set.
     */
    private void setIJKOption() {
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);//变速不变调
        //关闭硬解码
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        //跳帧
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        //prepare 完成后不自动开始播放
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 1L);
        //48 即 AVDISCARD_ALL，跳过所有环路滤波
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
    }

    @Override
    public void setSpeedUp(float speed) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeed(speed);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 when no player exists.
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        if (mMediaPlayer != null)
            mMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public int getVideoSarNum() {
        // With no player, both numerator and denominator default to 1, which gives a 1:1 sample
        // aspect ratio.
        return mMediaPlayer != null ? mMediaPlayer.getVideoSarNum() : 1;
    }

    @Override
    public int getVideoSarDen() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoSarDen() : 1;
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(isLooping);
        }
    }

    @Override
    public boolean isLooping() {
        return mMediaPlayer.isLooping();
    }

    @Override
    public void close() {
        release();
    }

    private IjkMediaPlayer getInternalPlayer() {
        return mMediaPlayer;
    }

    /**
     * Any running timer is cancelled first, so repeated prepares leave only one. The task first
     * runs after 200 ms and then every 255 ms on the Timer's own thread. It reports only when the
     * whole-second value changes, so polls of 0, 0, 1, 1, 2 notify twice, with 1 and 2.
     */
    private void startUpdatePositionTimer() {
        if (updatePositionTimer != null) {
            updatePositionTimer.cancel();
        }
        updatePositionTimer = new Timer();
        TimerTask updatePositionTask = new TimerTask() {
            private long lastUpdatePos = 0;
            private long curPos = 0;

            @Override
            public void run() {
                curPos = getCurrentPosition();
                if (lastUpdatePos != curPos) {
                    // The listener is called on the Timer thread, not the main thread.
                    notifyOnUpdatePlayPosition((int) curPos);
                    lastUpdatePos = curPos;
                }
            }
        };
        updatePositionTimer.schedule(updatePositionTask, 200, 255);
    }

    private void stopUpdatePositionTimer() {
        if (updatePositionTimer != null) {
            updatePositionTimer.cancel();
            updatePositionTimer = null;
        }
    }

    /**
     * Holds the outer player only weakly and ignores a callback once that player is gone. The
     * notify methods run on the enclosing instance.
     */
    private class IjkMediaPlayerListenerHolder implements
            tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener,
            tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener,
            tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener,
            tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener,
            tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener,
            tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener,
            tv.danmaku.ijk.media.player.IMediaPlayer.OnTimedTextListener,
            tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener {

        public final WeakReference<IJKMediaPlayer> mPlayer;

        public IjkMediaPlayerListenerHolder(IJKMediaPlayer iMediaPlayer) {
            mPlayer = new WeakReference<>(iMediaPlayer);
        }

        @Override
        public void onBufferingUpdate(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer, int percent) {
            IJKMediaPlayer player = mPlayer.get();
            if (player != null) {
                notifyOnBufferingUpdate(percent);
            }
        }

        @Override
        public void onCompletion(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
            IJKMediaPlayer player = mPlayer.get();
            if (player != null) {
                // State 16 is set before listeners are notified, so they see it, and pause() then
                // skips.
                player.setPlayerState(16);
                notifyOnCompletion();
            }
        }

        @Override
        public boolean onError(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer, int what, int extra) {
            IJKMediaPlayer player = mPlayer.get();
            // Returns true only when a listener reports handling the error; the value goes back to
            // the native player.
            if (player != null && notifyOnError(what, extra)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onInfo(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer, int what, int extra) {
            IJKMediaPlayer player = mPlayer.get();
            if (player != null && notifyOnInfo(what, extra)) {
                return true;
            }
            return false;
        }

        @Override
        public void onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
            IJKMediaPlayer player = mPlayer.get();
            if (player != null) {
                player.setPlayerState(2);
                notifyOnPrepared();
                // The start position is applied once, in seconds, and then cleared so that a later
                // prepare does not seek again.
                if (mStartPosition > 0) {
                    Log.d(TAG, "prepared and will seek to " + mStartPosition);
                    BJFileLog.d(IJKMediaPlayer.class, "IJKMediaPlayer", "prepared and will seek to " + mStartPosition);
                    player.seekTo(mStartPosition);
                    mStartPosition = 0;
                }
                // Will-play listeners are notified on the main thread through DispatchAsync, while
                // the position timer and the screen-on flag are set up directly in this callback.
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        notifyOnWillPlay();
                    }
                });
                player.startUpdatePositionTimer();
                player.setScreenOnWhilePlaying(true);
            }
        }

        @Override
        public void onSeekComplete(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
            IJKMediaPlayer player = mPlayer.get();
            if (player != null) {
                notifyOnSeekComplete();
            }
        }

        @Override
        public void onTimedText(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {

        }

        @Override
        public void onVideoSizeChanged(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            AbstractMediaPlayer player = mPlayer.get();
            if (player != null) {
                notifyOnVideoSizeChanged(width, height, sarNum, sarDen);
            }
        }
    }
}
