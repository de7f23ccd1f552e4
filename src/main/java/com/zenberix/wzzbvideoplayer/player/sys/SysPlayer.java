/*
 * Adapts Android's MediaPlayer to BaseMediaPlayer. It tracks two states: the actual status, set
 * through updateStatus and read with getPlayerState, and mTargetState, which records what the
 * caller last asked for. setDataSource leads to openVideo, which rewires the listeners and starts
 * prepareAsync. onPreparedListener then replays the target state by calling start, pause or reset,
 * so calls made while preparing take effect once preparation finishes. Outcomes are reported as
 * numeric player and error events with BundlePool bundles, and some of them are posted to the main
 * looper.
 */
package com.zenberix.wzzbvideoplayer.player.sys;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.log.BJLog;
import com.zenberix.wzzbvideoplayer.player.BaseMediaPlayer;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.player.PlayerType;
import com.zenberix.wzzbvideoplayer.playerdatasource.DataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.PathDataSource;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;

import java.io.IOException;

public class SysPlayer extends BaseMediaPlayer {
    /**
     * Written by the size-changed and prepared callbacks; getVideoWidth and getVideoHeight query
     * mediaPlayer directly instead of reading these.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private final String TAG = "SysPlayer";

    /**
     * 当前播放的目标状态
     */
    private PlayerStatus mTargetState;

    /**
     * Created at construction, so available() is true from the start and the first openVideo call
     * takes the reset branch rather than creating a player.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();


    /**
     * Both values are fixed at zero for this player.
     */
    @Override
    public int getSSTime() {
        return 0;
    }

    @Override
    public int getVideoType() {
        return 0;
    }

    /**
     * Ignored; a starting offset has to be applied with seekTo once the player is prepared.
     */
    @Override
    public void setStartPosition(int seekPosition) {

    }

    /**
     * A null URL puts the status into ERROR and submits an error event without opening anything.
     * The code in that event depends on whether the source is a PathDataSource. dataSource itself
     * must be non-null.
     */
    @Override
    public void setDataSource(DataSource dataSource) {
        if (dataSource.getUrl() == null) {
            updateStatus(PlayerStatus.STATE_ERROR);
            submitErrorEvent(dataSource instanceof PathDataSource ? 1050 : 1030, BundlePool.obtain("无效的视频路径"));
            return;
        }
        openVideo(dataSource.getUrl());
    }

    /**
     * Resets and detaches before reuse, reattaches every listener, sets the source and starts
     * asynchronous preparation. The result arrives later in onPreparedListener or onErrorListener.
     */
    private void openVideo(String playUrl) {
        // initSystemMediaPlayer
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // MediaPlayer accepts setDataSource only in its idle state, so a player that was
            // already used must be reset first.
            reset();
            resetListener();
        }
        // The listeners are attached before prepareAsync so that the prepared or error callback
        // cannot be missed.
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnInfoListener(onInfoListener);
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        updateStatus(PlayerStatus.STATE_INITIALIZED);

        // An IOException is only printed, so execution still reaches prepareAsync.
        try {
            mediaPlayer.setDataSource(playUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        try {
            // Setting the target to PREPARED means onPrepared will not start, pause or reset
            // unless a later call replaces the target. For example, start() called during
            // preparation changes the target to STARTED.
            mTargetState = PlayerStatus.STATE_PREPARED;
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // The status is not changed here, only an error event is submitted.
            submitErrorEvent(-88011, null);
        }
        // Posted to the main looper, so the event carrying the URL is delivered on the main thread
        // after this method returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            Bundle bundle = BundlePool.obtain();
            bundle.putString("string_data", playUrl);
            submitPlayerEvent(-99001, bundle);
        });
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        // Exceptions are swallowed, and the event is submitted only if setDisplay returns
        // normally.
        try {
            if (available()) {
                mediaPlayer.setDisplay(surfaceHolder);
                submitPlayerEvent(-99002, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            if (available()) {
                mediaPlayer.setSurface(surface);
                submitPlayerEvent(-99002, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getVideoWidth() {
        if (available()) return mediaPlayer.getVideoWidth();
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (available()) return mediaPlayer.getVideoHeight();
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        if (available()) return mediaPlayer.getAudioSessionId();
        return 0;
    }

    /**
     * Reports 0 in ERROR, INITIALIZED and IDLE, where MediaPlayer has no usable position. Every
     * other status, including STOPPED, queries the player. getDuration uses the same guard.
     */
    @Override
    public int getCurrentPosition() {
        if (available() && getPlayerState() != PlayerStatus.STATE_ERROR && getPlayerState() != PlayerStatus.STATE_INITIALIZED && getPlayerState() != PlayerStatus.STATE_IDLE)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    @Override
    public int getDuration() {
        if (available() && getPlayerState() != PlayerStatus.STATE_ERROR && getPlayerState() != PlayerStatus.STATE_INITIALIZED && getPlayerState() != PlayerStatus.STATE_IDLE)
            return mediaPlayer.getDuration();
        return 0;
    }

    /**
     * Both accurate variants widen the millisecond int results from getCurrentPosition and
     * getDuration.
     */
    @Override
    public long getAccurateCurrentPosition() {
        return getCurrentPosition();
    }

    @Override
    public long getAccurateDuration() {
        return getDuration();
    }

    /**
     * Speed changes are logged and otherwise ignored.
     */
    @Override
    public void setSpeed(float speed) {
        Log.w(TAG, "SysMediaPlayer does NOT support speed");
    }

    /**
     * This and the following setters do nothing when no player exists.
     */
    @Override
    public void setVolume(float left, float right) {
        if (available()) mediaPlayer.setVolume(left, right);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        if (available()) mediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setLooping(boolean looping) {
        if (available()) mediaPlayer.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        if (available()) return mediaPlayer.isLooping();
        return false;
    }

    @Override
    public int getVideoSarNum() {
        Log.w(TAG, "SysMediaPlayer does NOT support getVideoSarNum");
        return 0;
    }

    @Override
    public int getVideoSarDen() {
        Log.w(TAG, "SysMediaPlayer does NOT support getVideoSarDen");
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // ERROR short-circuits to false without querying the player.
        if (available() && getPlayerState() != PlayerStatus.STATE_ERROR) return mediaPlayer.isPlaying();
        return false;
    }

    @Override
    public void start() {
        // Starts only from PREPARED, PAUSED or PLAYBACK_COMPLETED. In any other status, such as
        // INITIALIZED during preparation, only the target is recorded, and onPrepared calls
        // start() again later.
        if (available() && (getPlayerState() == PlayerStatus.STATE_PREPARED || getPlayerState() == PlayerStatus.STATE_PAUSED || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
            outputLog("player start");
            mediaPlayer.start();
            updateStatus(PlayerStatus.STATE_STARTED);
            // The position is read when the posted task runs on the main thread, not at the moment
            // start() was called.
            new Handler(Looper.getMainLooper()).post(() -> {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg2", getCurrentPosition());
                submitPlayerEvent(-99004, bundle);
            });
        }
        // Set in both cases, so a start requested before preparation is carried out by onPrepared.
        mTargetState = PlayerStatus.STATE_STARTED;
        outputLog("start...");
    }

    @Override
    public void pause() {
        // No status check is made here. If mediaPlayer.pause() throws, the status update and the
        // event are skipped, but the target still becomes PAUSED.
        try {
            if (available()) {
                mediaPlayer.pause();
                updateStatus(PlayerStatus.STATE_PAUSED);
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", getCurrentPosition());
                // Submitted synchronously with the position read right away, unlike the posted
                // events in start and stop.
                submitPlayerEvent(-99005, bundle);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        mTargetState = PlayerStatus.STATE_PAUSED;
    }

    @Override
    public void resume() {
        try {
            // Resumes only from PAUSED or PREPARED; in any other state it just sets the target to STARTED.
            if (available() && (getPlayerState() == PlayerStatus.STATE_PAUSED || getPlayerState() == PlayerStatus.STATE_PREPARED)) {
                mediaPlayer.start();
                updateStatus(PlayerStatus.STATE_STARTED);
                submitPlayerEvent(-99006, null);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        mTargetState = PlayerStatus.STATE_STARTED;
    }

    @Override
    public void seekTo(int time) {
        // Requests at or beyond the duration are dropped. With a duration of 60000 ms,
        // seekTo(60000) is ignored and seekTo(59999) goes through. Because getDuration returns 0
        // in IDLE, INITIALIZED and ERROR, every non-negative time is dropped in those states. A
        // dropped seek is not stored in the target state.
        if (available() && (time < getDuration())) {
            if (getPlayerState() == PlayerStatus.STATE_PREPARED || getPlayerState() == PlayerStatus.STATE_STARTED || getPlayerState() == PlayerStatus.STATE_PAUSED || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_data", time);
                // The seek event goes out before the actual seek, and completion is reported
                // separately by onSeekCompleteListener.
                submitPlayerEvent(-99013, bundle);
                mediaPlayer.seekTo(time);
            }
        }
    }

    @Override
    public void stop() {
        if (available()) {
            // Stops only from an active status. The target still becomes STOPPED, so a stop
            // requested during preparation makes onPrepared reset the player instead of playing.
            if (getPlayerState() == PlayerStatus.STATE_PREPARED || getPlayerState() == PlayerStatus.STATE_STARTED || getPlayerState() == PlayerStatus.STATE_PAUSED || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                mediaPlayer.stop();
                updateStatus(PlayerStatus.STATE_STOPPED);
                new Handler(Looper.getMainLooper()).post(() -> {
                    Bundle bundle = BundlePool.obtain();
                    bundle.putInt("int_arg1", getCurrentPosition());
                    // Runs after stop, so the position comes from the STOPPED player, which
                    // getCurrentPosition still queries.
                    submitPlayerEvent(-99007, bundle);
                });
            }
        }
        mTargetState = PlayerStatus.STATE_STOPPED;
    }

    @Override
    public void reset() {
        // Allowed in any status. The IDLE target is also the value onPrepared maps to reset.
        if (available()) {
            mediaPlayer.reset();
            updateStatus(PlayerStatus.STATE_IDLE);
            submitPlayerEvent(-99008, null);
        }
        mTargetState = PlayerStatus.STATE_IDLE;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.SYSTPlayer;
    }

    private boolean available() {
        return mediaPlayer != null;
    }

    /**
     * Clears six of the listeners and leaves the seek-complete listener attached. openVideo
     * reassigns all seven immediately afterwards.
     */
    private void resetListener() {
        if (!available()) return;
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
    }

    @Override
    public void destroy() {
        // The base class is torn down first, then the listeners are detached before release so the
        // released player no longer calls back through them.
        super.destroy();
        if (available()) {
            updateStatus(PlayerStatus.STATE_IDLE);
            resetListener();
            mediaPlayer.release();
            submitPlayerEvent(-99009, null);
        }
    }

    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = mp -> {
        BJLog.d(TAG, "EVENT_CODE_SEEK_COMPLETE");
        submitPlayerEvent(-99014, null);
    };

    /**
     * The buffered percentage from MediaPlayer is forwarded unchanged.
     */
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = (mp, percent) -> submitBufferingUpdate(percent);

    /**
     * Logs every info code and maps the known ones to player events. VIDEO_TRACK_LAGGING and any
     * unlisted codes are only logged. Returning true marks the info as handled.
     */
    private MediaPlayer.OnInfoListener onInfoListener = (mp, what, extra) -> {
        BJLog.d("onInfo", what + ":" + extra);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                BJLog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                // Records a statistics timestamp when the first frame renders, then submits two
                // events.
                PlayerStatisticsHelper.saveStep(PlayerStatisticsHelper.STEP_31, System.currentTimeMillis());
                submitPlayerEvent(-99055, null);
                submitPlayerEvent(-99015, null);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                BJLog.d(TAG, "MEDIA_INFO_BUFFERING_START:");
                Bundle bundle1 = BundlePool.obtain();
                // Buffering start carries the position under int_arg1, while buffering end uses
                // int_arg2.
                bundle1.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99010, bundle1);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                BJLog.d(TAG, "MEDIA_INFO_BUFFERING_END:");
                Bundle bundle2 = BundlePool.obtain();
                bundle2.putInt("int_arg2", getCurrentPosition());
                submitPlayerEvent(-99011, bundle2);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                BJLog.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                break;
            // audio rendering start
            case 10002:
                BJLog.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                submitPlayerEvent(-99021, null);
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                BJLog.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                submitPlayerEvent(-99025, null);
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                BJLog.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                submitPlayerEvent(-99026, null);
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                BJLog.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                submitPlayerEvent(-99027, null);
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                BJLog.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                submitPlayerEvent(-99029, null);
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                BJLog.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                submitPlayerEvent(-99030, null);
                break;
        }
        return true;
    };

    private MediaPlayer.OnErrorListener onErrorListener = (mp, what, extra) -> {
        BJLog.d(TAG, "Error: " + what + "," + extra);
        // The ERROR status makes the guarded getters return 0 or false. The ERROR target makes
        // onPrepared skip every branch.
        updateStatus(PlayerStatus.STATE_ERROR);
        mTargetState = PlayerStatus.STATE_ERROR;
        Bundle bundle = BundlePool.obtain();
        bundle.putString("string_data", "视频解析错误:" + what);
        submitErrorEvent(-88011, bundle);
        // Returning true tells MediaPlayer the error is handled, so it does not also call the
        // completion listener.
        return true;
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = mp -> {
        // Both states move to PLAYBACK_COMPLETED, which start() accepts, so playback can be
        // restarted without preparing again.
        mTargetState = PlayerStatus.STATE_PLAYBACK_COMPLETED;
        updateStatus(PlayerStatus.STATE_PLAYBACK_COMPLETED);
        submitPlayerEvent(-99016, null);
    };

    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = (mp, width, height) -> {
        // The sizes are read back from the player instead of the callback's width and height
        // arguments. The third and fourth values are always 0.
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", mVideoWidth);
        bundle.putInt("int_arg2", mVideoHeight);
        bundle.putInt("int_arg3", 0);
        bundle.putInt("int_arg4", 0);
        submitPlayerEvent(-99017, bundle);
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = mp -> {
        // Saves a statistics timestamp, marks the status PREPARED and reports the position before
        // acting on the target.
        PlayerStatisticsHelper.saveStep(PlayerStatisticsHelper.STEP_26, System.currentTimeMillis());
        outputLog("player on prepare, loading for play");
        BJLog.d(TAG, "onPrepared...");
        updateStatus(PlayerStatus.STATE_PREPARED);
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", getCurrentPosition());
        submitPlayerEvent(-99018, bundle);
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        BJLog.d(TAG, "mTargetState = " + mTargetState);
        // Applies the deferred request. For example, after setDataSource followed immediately by
        // start(), start() first saw INITIALIZED and only recorded STARTED, so here it passes its
        // PREPARED check and playback begins. A PREPARED or ERROR target leaves the player
        // prepared and idle.
        if (mTargetState == PlayerStatus.STATE_STARTED) {
            start();
        } else if (mTargetState == PlayerStatus.STATE_PAUSED) {
            pause();
        } else if (mTargetState == PlayerStatus.STATE_STOPPED || mTargetState == PlayerStatus.STATE_IDLE) {
            reset();
        }
    };
}
