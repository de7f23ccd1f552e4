/*
 * Wraps another IMediaPlayer and forwards every call and listener registration to it, so the
 * wrapped player, not this object, holds the state and fires the callbacks. Its one addition is
 * startPlay, which sets the data source, audio stream type and screen-on flag in that order, then
 * calls prepareAsync. It does not start playback, so a later start() call is still needed.
 */
package com.zenberix.player.mediaplayer;

import android.media.AudioManager;
import android.util.Log;
import android.view.SurfaceView;

import com.zenberix.player.BJFileLog;

import java.io.IOException;

public class MediaPlayerProxy extends AbstractMediaPlayer {

    /**
     * Receives every call; it is set once in the constructor and never replaced.
     */
    private IMediaPlayer mInternalMediaPlayer;

    public MediaPlayerProxy(IMediaPlayer internalMediaPlayer) {
        mInternalMediaPlayer = internalMediaPlayer;
    }

    @Override
    public void setDisplay(SurfaceView surfaceView) {
        mInternalMediaPlayer.setDisplay(surfaceView);
    }

    /**
     * The wrapped player's IOException is caught and printed here, so callers of the proxy never
     * see it. Unchecked exceptions such as IllegalStateException still propagate.
     */
    @Override
    public void setDataSource(String path, int position) {
        try {
            mInternalMediaPlayer.setDataSource(path, position);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDataSource() {
        return mInternalMediaPlayer.getDataSource();
    }

    @Override
    public void prepareAsync() {
        mInternalMediaPlayer.prepareAsync();
    }

    /**
     * If any step throws, the remaining steps are skipped and the exception is only printed, so
     * the caller gets no sign that the player was left unprepared. The position passes through
     * setDataSource to the wrapped player; IJKMediaPlayer keeps it and seeks there, in seconds,
     * after prepare.
     */
    public void startPlay(String path, int position) {
        try {
            BJFileLog.d(MediaPlayerProxy.class, "startPlay", "position:" + position);
            setDataSource(path, position);
            Log.i("MediaPlayerProxy", "setDataSource over");
            // The stream type and screen-on flag are set after the data source and before
            // prepareAsync.
            setAudioStreamType(AudioManager.STREAM_MUSIC);
            Log.i("MediaPlayerProxy", "setAudioStreamType over");
            setScreenOnWhilePlaying(true);
            Log.i("MediaPlayerProxy", "setScreenOnWhilePlaying over");
            prepareAsync();
            Log.i("MediaPlayerProxy", "prepareAsync over");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        mInternalMediaPlayer.start();
    }

    @Override
    public void stop() {
        mInternalMediaPlayer.stop();
    }

    @Override
    public void pause() {
        mInternalMediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mInternalMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mInternalMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mInternalMediaPlayer.getVideoHeight();
    }

    /**
     * Both state queries read the wrapped player, because the proxy never sets a play state of its
     * own.
     */
    @Override
    public int getPlayState() {
        return mInternalMediaPlayer.getPlayState();
    }

    @Override
    public boolean isPlaying() {
        return mInternalMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long seconds) {
        mInternalMediaPlayer.seekTo(seconds);
    }

    @Override
    public long getCurrentPosition() {
        return mInternalMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mInternalMediaPlayer.getDuration();
    }

    @Override
    public void release() {
        mInternalMediaPlayer.release();
    }

    @Override
    public void reset() {
        mInternalMediaPlayer.reset();
    }


    @Override
    public void setSpeedUp(float speed) {
        mInternalMediaPlayer.setSpeedUp(speed);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mInternalMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return mInternalMediaPlayer.getAudioSessionId();
    }

    @Override
    public void onDestroy() {
        mInternalMediaPlayer.onDestroy();
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mInternalMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public int getVideoSarNum() {
        return mInternalMediaPlayer.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return mInternalMediaPlayer.getVideoSarDen();
    }

    @Override
    public void setLooping(boolean isLooping) {
        mInternalMediaPlayer.setLooping(isLooping);
    }

    @Override
    public boolean isLooping() {
        return mInternalMediaPlayer.isLooping();
    }

    @Override
    public void close() {
        mInternalMediaPlayer.close();
    }

    @Override
    public void setDecodeListener(OnDecodeListener listener) {
        mInternalMediaPlayer.setDecodeListener(listener);
    }

    /**
     * Each listener goes straight to the wrapped player, which fires the callback; the proxy keeps
     * no listener of its own.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mInternalMediaPlayer.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mInternalMediaPlayer.setOnCompletionListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mInternalMediaPlayer.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnBufferingBlockListener(OnBufferingBlockListener listener) {
        mInternalMediaPlayer.setOnBufferingBlockListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mInternalMediaPlayer.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mInternalMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mInternalMediaPlayer.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mInternalMediaPlayer.setOnInfoListener(listener);
    }

    @Override
    public void setOnCatonListener(OnCatonListener onCatonListener) {
        mInternalMediaPlayer.setOnCatonListener(onCatonListener);
    }

    @Override
    public void setOnUpdatePlayPositionListener(OnUpdatePlayPositionListener listenter) {
        mInternalMediaPlayer.setOnUpdatePlayPositionListener(listenter);
    }

    @Override
    public void setOnWillPlayListener(OnWillPlayListener onWillPlayListener) {
        mInternalMediaPlayer.setOnWillPlayListener(onWillPlayListener);
    }
}
