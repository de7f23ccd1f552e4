/*
 * Defines the player API, with the calls and callbacks of android.media.MediaPlayer, that the rest
 * of the dov player implements. The static create() is the only factory here and always returns a
 * DovMediaPlayer. Media can come from a path, a MediaDataSource or a URLSource, and options can be
 * set with int, long or String values. Seven of the nested listener interfaces each declare one
 * callback, and each has a matching setter. The other seven interfaces declare no methods and have
 * no setter.
 */
package com.ixtavan.dov.media;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The dov player's API, shaped like android.media.MediaPlayer. create() gives the native-backed
 * DovMediaPlayer.
 */
public abstract class MediaPlayer {

    /**
     * Same value as android.media.MediaPlayer.SEEK_PREVIOUS_SYNC in the platform.
     */
    public static final int SEEK_PREVIOUS_SYNC = 0;

    /**
     * logPath names where the player's track log goes.
     */
    public static MediaPlayer create(Context context, String logPath) {
        // Only the context and logPath come from the caller; every other constructor argument is
        // null or 0, so a player built here starts with those defaults.
        return new DovMediaPlayer(context, null, 0, null, null, 0, logPath);
    }

    public abstract void setDisplay(SurfaceHolder sh);

    public abstract void setSurface(Surface surface);

    public abstract void setDataSource(String path);

    public abstract void setDataSource(MediaDataSource dataSource);

    public abstract void setDataSource(URLSource urlSource);

    /**
     * The same option id can take an int, long or String value through these three overloads; the
     * int result is whatever the implementation returns.
     */
    public abstract int setOption(int option, int value);

    public abstract int setOption(int option, long value);

    public abstract int setOption(int option, String value);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void seekTo(int msec);

    public abstract boolean isPlaying();

    public abstract boolean isLooping();

    public abstract void setLooping(boolean loop);

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract int getVideoType();

    public abstract void setAudioStreamType(int streamtype);

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract void setPlaybackParams(PlaybackParams params);

    /**
     * There are two overloads, one for an audio output device and one for a video output device.
     */
    public abstract boolean setPreferredDevice(AudioDeviceInfo deviceInfo);

    public abstract boolean setPreferredDevice(VideoDeviceInfo deviceInfo);

    public abstract PlayerLog getLog();

    public abstract void setOnPreparedListener(OnPreparedListener listener);

    public abstract void setOnInfoListener(OnInfoListener listener);

    public abstract void setOnErrorListener(OnErrorListener listener);

    public abstract void setOnCompletionListener(OnCompletionListener listener);

    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    /**
     * Unlike the platform's OnInfoListener and OnErrorListener, which return boolean, these
     * callbacks return void, so a listener cannot mark an event as handled.
     */
    public interface OnInfoListener {
        void onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        void onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    /**
     * This interface and the six after it declare no methods, and no setter in this class accepts
     * them.
     */
    public interface OnDrmConfigHelper {
    }

    public interface OnDrmInfoListener {
    }

    public interface OnDrmPreparedListener {
    }

    public interface OnMediaTimeDiscontinuityListener {
    }

    public interface OnSubtitleDataListener {
    }

    public interface OnTimedMetaDataAvailableListener {
    }

    public interface OnTimedTextListener {
    }
}
