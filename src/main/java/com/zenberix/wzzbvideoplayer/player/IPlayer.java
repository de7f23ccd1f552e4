/*
 * Contract that each playback engine fulfils for its caller. The caller supplies a DataSource, a
 * render target and listeners, then drives playback through start, pause, resume, seekTo, stop,
 * reset and destroy. Size, position, buffering, state and type are read back through getters,
 * while events, errors, status changes and reports come back through the listener setters.
 */
package com.zenberix.wzzbvideoplayer.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixtavan.dov.vod.DomainParser;
import com.ixtavan.dov.vod.UrlRefresh;
import com.zenberix.wzzbvideoplayer.event.OnErrorEventListener;
import com.zenberix.wzzbvideoplayer.event.OnPlayerEventListener;
import com.zenberix.wzzbvideoplayer.listeners.OnLogReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerErrorReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerStatusChangeListener;
import com.zenberix.wzzbvideoplayer.playerdatasource.DataSource;

/**
 * One player backend (dov, ijk or the system MediaPlayer) as the facade drives it.
 */
public interface IPlayer {
    void setDataSource(DataSource dataSource);

    void setStartPosition(int startPosition);

    /**
     * ZenbeRixPlayerView passes a SurfaceHolder for SurfaceView rendering and a Surface for
     * TextureView rendering, and passes null to the matching setter when that surface is
     * destroyed.
     */
    void setDisplay(SurfaceHolder surfaceHolder);

    void setSurface(Surface surface);

    void setDomainParser(DomainParser parser);

    void setUrlRefresher(UrlRefresh refresher);

    void setStreamingTimestamp(boolean enable);

    void setSpeed(float speed);

    void setVolume(float left, float right);

    void setAudioStreamType(int streamType);

    void setLooping(boolean looping);

    boolean isLooping();

    boolean isPlaying();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Sample aspect ratio parts; when both are positive, the view multiplies the width/height
     * ratio by num/den.
     */
    int getVideoSarNum();

    int getVideoSarDen();

    int getAudioSessionId();

    int getCurrentPosition();

    int getDuration();

    long getAccurateCurrentPosition();

    long getAccurateDuration();

    int getSSTime();

    int getVideoType();

    int getBufferedPercentage();

    PlayerStatus getPlayerState();

    PlayerType getPlayerType();

    void start();

    void pause();

    void resume();

    void seekTo(int msec);

    void stop();

    void reset();

    void destroy();

    void setOnPlayerEventListener(OnPlayerEventListener listener);

    void setOnErrorEventListener(OnErrorEventListener listener);

    void setOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void setOnPlayerReportListener(OnLogReportListener listener);

    void setOnPlayerErrorReportListener(OnPlayerErrorReportListener listener);
}
