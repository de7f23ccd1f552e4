/*
 * The constructor wires each MediaPlayer callback to the matching notify method. Each control call
 * records a state code, and start and pause check it before touching the player. Callers set the
 * data source with its start second before prepareAsync. The prepared callback uses up that second
 * and starts the position timer, which reset and release stop. Release runs at most once, and
 * onDestroy and close both route to it.
 */
package com.zenberix.player.mediaplayer;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapts the system MediaPlayer to AbstractMediaPlayer, like IJKMediaPlayer does for ijkplayer:
 * positions cross this API in whole seconds, the start position is sought once prepared, and
 * play positions are reported while prepared.
 */
public class AndroidMediaPlayer extends AbstractMediaPlayer {
    private final MediaPlayer mMediaPlayer;
    /**
     * setDisplay holds this lock around its released check and its display call.
     */
    private final Object mInitLock = new Object();
    /**
     * Set only by release. start, pause and setDisplay check it, and a second release skips
     * MediaPlayer.release.
     */
    private boolean mIsReleased;
    private String mDataSource;
    /**
     * Start second from setDataSource. The prepared callback clears it to 0, and so do reset and
     * release, so a later prepare never seeks to an old value.
     */
    private int mStartPosition;
    private Timer updatePositionTimer;

    public AndroidMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> {
            // Code 2 is accepted by both start and pause, which refuse only 0 and 1, and pause
            // also 16.
            setPlayerState(2);
            notifyOnPrepared();
            // Only a positive start is sought, then cleared. For example, setDataSource(path, 90)
            // seeks to 90000 ms here.
            if (mStartPosition > 0) {
                seekTo(mStartPosition);
                mStartPosition = 0;
            }
            notifyOnWillPlay();
            startUpdatePositionTimer();
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            // Code 16 makes pause a no-op, while start still accepts it.
            setPlayerState(16);
            notifyOnCompletion();
        });
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> notifyOnBufferingUpdate(percent));
        mMediaPlayer.setOnSeekCompleteListener(mp -> notifyOnSeekComplete());
        // The system player reports no sample aspect ratio, so 1:1 is passed, matching
        // getVideoSarNum and getVideoSarDen.
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> notifyOnVideoSizeChanged(width, height, 1, 1));
        // The boolean that notifyOnError returns goes back to MediaPlayer. If it is false,
        // MediaPlayer also calls the completion listener.
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> notifyOnError(what, extra));
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> notifyOnInfo(what, extra));
    }

    @Override
    public void setDisplay(SurfaceView surfaceView) {
        synchronized (mInitLock) {
            if (!mIsReleased && surfaceView != null) {
                mMediaPlayer.setDisplay(surfaceView.getHolder());
            }
        }
    }

    /**
     * position is in seconds and is sought once preparation completes.
     */
    @Override
    public void setDataSource(String path, int position) throws IOException, IllegalArgumentException, IllegalStateException {
        mMediaPlayer.setDataSource(path);
        mDataSource = path;
        mStartPosition = position;
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mMediaPlayer.prepareAsync();
        // State 1 is set after the call, so if prepareAsync throws, the state is left unchanged.
        setPlayerState(1);
    }

    @Override
    public void start() throws IllegalStateException {
        // Refused after release, after stop, reset or release set 0, and while prepareAsync's 1
        // stands.
        if (!mIsReleased && getPlayState() != 0 && getPlayState() != 1) {
            mMediaPlayer.start();
            setPlayerState(8);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        // Like start, but it also skips state 16, which the completion callback sets.
        if (!mIsReleased && getPlayState() != 0 && getPlayState() != 1 && getPlayState() != 16) {
            mMediaPlayer.pause();
            setPlayerState(4);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        mMediaPlayer.stop();
        // After stop, start and pause are refused until a new preparation completes and sets 2.
        setPlayerState(0);
    }

    @Override
    public void seekTo(long seconds) throws IllegalStateException {
        // Seconds become milliseconds: 90 becomes 90000.
        mMediaPlayer.seekTo((int) (seconds * 1000));
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
        setPlayerState(0);
        // Stopping the timer keeps the old media's positions from being reported after reset.
        stopUpdatePositionTimer();
        mStartPosition = 0;
    }

    @Override
    public void release() {
        // The flag makes repeated release calls from onDestroy and close harmless.
        if (!mIsReleased) {
            mIsReleased = true;
            mMediaPlayer.release();
            setPlayerState(0);
        }
        // The start second and the timer are cleared even on a repeated release.
        mStartPosition = 0;
        stopUpdatePositionTimer();
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public long getCurrentPosition() {
        try {
            // Milliseconds are truncated to whole seconds, so 90999 ms gives 90. Any exception,
            // such as a call on a released player, gives 0.
            return mMediaPlayer.getCurrentPosition() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mMediaPlayer.getDuration() / 1000;
        } catch (Exception e) {
            return 0;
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
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * Speed needs Android 6; on older systems it is ignored.
     */
    @Override
    public void setSpeedUp(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams params = mMediaPlayer.getPlaybackParams();
            mMediaPlayer.setPlaybackParams(params.setSpeed(speed));
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setLooping(boolean isLooping) {
        mMediaPlayer.setLooping(isLooping);
    }

    @Override
    public boolean isLooping() {
        return mMediaPlayer.isLooping();
    }

    /**
     * The system player reads media itself, so there is nothing to hand to a decode listener.
     */
    @Override
    public void setDecodeListener(OnDecodeListener listener) {
    }

    private void startUpdatePositionTimer() {
        // Cancelling any earlier timer first means a second preparation never leaves two timers
        // reporting.
        stopUpdatePositionTimer();
        updatePositionTimer = new Timer();
        // Runs on the Timer's own thread, not the main thread. It first fires after 200 ms and
        // then every 255 ms.
        updatePositionTimer.schedule(new TimerTask() {
            private long lastUpdatePos = 0;

            @Override
            public void run() {
                long curPos = getCurrentPosition();
                // Only a change of whole second is reported, so the readings 4, 4, 4, 5 report 5
                // once. Because lastUpdatePos starts at 0, a position of 0 is never reported
                // first.
                if (lastUpdatePos != curPos) {
                    notifyOnUpdatePlayPosition((int) curPos);
                    lastUpdatePos = curPos;
                }
            }
        }, 200, 255);
    }

    private void stopUpdatePositionTimer() {
        if (updatePositionTimer != null) {
            updatePositionTimer.cancel();
            updatePositionTimer = null;
        }
    }
}
