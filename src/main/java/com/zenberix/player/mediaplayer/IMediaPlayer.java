/*
 * Declares the player contract the legacy player view drives. Callers set a source with a starting
 * position, prepare it asynchronously and then control playback. State and progress come back
 * through the nested single-method listener interfaces, and each listener except the decode one
 * receives the player that raised the event.
 */
package com.zenberix.player.mediaplayer;

import android.view.SurfaceView;

import java.io.IOException;

/**
 * A player of the legacy player view: positions are in seconds, states are the play-state flags
 * (0 idle, 1 preparing, 2 prepared, 4 paused, 8 playing, 16 completed).
 */
public interface IMediaPlayer {

    void setDisplay(SurfaceView surfaceView);

    /**
     * The int position is where playback begins and, like every position in this contract, is in
     * seconds.
     */
    void setDataSource(String path, int position) throws IOException, IllegalArgumentException, IllegalStateException;

    String getDataSource();

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void stop() throws IllegalStateException;

    /**
     * Takes seconds as a long, not the milliseconds that Android's own MediaPlayer.seekTo takes.
     */
    void seekTo(long seconds) throws IllegalStateException;

    void reset();

    void release();

    void onDestroy();

    void close();

    boolean isPlaying();

    /**
     * Each state after idle is its own bit, so paused is 4, playing is 8 and completed is 16,
     * while 0 alone means idle.
     */
    int getPlayState();

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * This and getVideoSarDen are the numerator and denominator of one ratio, and
     * onVideoSizeChanged passes the same pair after width and height.
     */
    int getVideoSarNum();

    int getVideoSarDen();

    int getAudioSessionId();

    void setAudioStreamType(int streamtype);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setSpeedUp(float speed);

    void setVolume(float leftVolume, float rightVolume);

    void setLooping(boolean isLooping);

    boolean isLooping();

    void setDecodeListener(OnDecodeListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnBufferingBlockListener(OnBufferingBlockListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnCatonListener(OnCatonListener listener);

    void setOnUpdatePlayPositionListener(OnUpdatePlayPositionListener listener);

    void setOnWillPlayListener(OnWillPlayListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnBufferingBlockListener {
        void onBufferingBlock(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnCatonListener {
        boolean onCaton(IMediaPlayer mp, String extra);
    }

    interface OnUpdatePlayPositionListener {
        /**
         * The position arrives as an int, whereas getCurrentPosition returns a long.
         */
        void onUpdatePlayPosition(IMediaPlayer mp, int position);
    }

    interface OnWillPlayListener {
        void onWillPlay(IMediaPlayer mp);
    }

    interface OnDecodeListener {
        /**
         * Receives only a raw byte array, with no player argument, unlike every other listener
         * declared here.
         */
        void onDecodeBuffer(byte[] buffer);
    }
}
