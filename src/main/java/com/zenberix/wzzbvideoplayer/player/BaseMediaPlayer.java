/*
 * Abstract base for IPlayer implementations that holds the player's status, buffered percentage
 * and listener registrations. Subclasses report through the protected final update and submit
 * methods. Each records any state first and then forwards to its listener only if one is set, so a
 * missing listener is skipped. The getters return the last recorded status (STATE_IDLE before any
 * update) and the last buffer percentage. The URL refresher, domain parser and server-timestamp
 * flag are only stored here for subclasses to read.
 */
package com.zenberix.wzzbvideoplayer.player;

import android.os.Bundle;

import com.ixtavan.dov.vod.DomainParser;
import com.ixtavan.dov.vod.UrlRefresh;
import com.zenberix.wzzbvideoplayer.event.OnErrorEventListener;
import com.zenberix.wzzbvideoplayer.event.OnPlayerEventListener;
import com.zenberix.wzzbvideoplayer.listeners.OnBufferedUpdateListener;
import com.zenberix.wzzbvideoplayer.listeners.OnLogReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerErrorReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerStatusChangeListener;
import com.zenberix.wzzbvideoplayer.log.BJLog;

import java.util.HashMap;

public abstract class BaseMediaPlayer implements IPlayer {
    private PlayerStatus status = PlayerStatus.STATE_IDLE;
    private int mBufferPercentage;
    private OnErrorEventListener mOnErrorEventListener;
    private OnPlayerEventListener mOnPlayerEventListener;
    private OnBufferedUpdateListener onBufferingUpdateListener;
    private OnPlayerStatusChangeListener onPlayerStatusChangeListener;
    private OnLogReportListener onPlayerReportListener;
    private OnPlayerErrorReportListener onPlayerErrorReportListener;
    protected UrlRefresh urlRefresher;
    protected DomainParser domainParser;
    /**
     * Stays false until setStreamingTimestamp enables it.
     */
    protected boolean isSupportServerTimestamp = false;

    /**
     * The status is stored before notifying, so getPlayerState reflects it even when no listener
     * is registered.
     */
    protected final void updateStatus(PlayerStatus playerStatus) {
        status = playerStatus;
        if (onPlayerStatusChangeListener != null) {
            onPlayerStatusChangeListener.onStatusChange(status);
        }
    }

    /**
     * The event code and bundle pass through unchanged; with no listener the event is dropped, not
     * queued.
     */
    protected final void submitPlayerEvent(int eventCode, Bundle bundle) {
        if (mOnPlayerEventListener != null) {
            mOnPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    protected final void submitErrorEvent(int eventCode, Bundle bundle) {
        if (mOnErrorEventListener != null) {
            mOnErrorEventListener.onErrorEvent(eventCode, bundle);
        }
    }

    /**
     * The three maps are handed to the listener by reference.
     */
    protected final void notifyPlayerErrorReport(HashMap<String, String> playerType, HashMap<String, String> playerInfo, HashMap<String, String> streamInfo) {
        if (onPlayerErrorReportListener != null) {
            onPlayerErrorReportListener.onPlayerErrorReport(playerType, playerInfo, streamInfo);
        }
    }

    /**
     * Same order as updateStatus: getBufferedPercentage returns the value whether or not a
     * listener exists.
     */
    protected final void submitBufferingUpdate(int percent) {
        mBufferPercentage = percent;
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferedPercentageChange(percent);
        }
    }

    /**
     * Always writes to logcat through BJLog under its default tag, then mirrors the message to the
     * report listener if one is set.
     */
    protected final void outputLog(String msg) {
        BJLog.d(msg);
        if (onPlayerReportListener != null) {
            onPlayerReportListener.onReport(msg);
        }
    }

    @Override
    public void setDomainParser(DomainParser parser) {
        domainParser = parser;
    }

    @Override
    public void setUrlRefresher(UrlRefresh refresher) {
        this.urlRefresher = refresher;
    }

    /**
     * Clears only the log report listener; the other listeners, the refresher and the parser stay
     * referenced.
     */
    @Override
    public void destroy() {
        if (onPlayerReportListener != null) {
            onPlayerReportListener = null;
        }
    }

    @Override
    public void setStreamingTimestamp(boolean enable) {
        isSupportServerTimestamp = enable;
    }

    public void setOnBufferingUpdateListener(OnBufferedUpdateListener onBufferingUpdateListener) {
        this.onBufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnPlayerErrorReportListener(OnPlayerErrorReportListener listener) {
        this.onPlayerErrorReportListener = listener;
    }

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener mOnPlayerEventListener) {
        this.mOnPlayerEventListener = mOnPlayerEventListener;
    }

    @Override
    public void setOnErrorEventListener(OnErrorEventListener mOnErrorEventListener) {
        this.mOnErrorEventListener = mOnErrorEventListener;
    }

    @Override
    public void setOnPlayerStatusChangeListener(OnPlayerStatusChangeListener onPlayerStatusChangeListener) {
        this.onPlayerStatusChangeListener = onPlayerStatusChangeListener;
    }

    @Override
    public void setOnPlayerReportListener(OnLogReportListener listener) {
        this.onPlayerReportListener = listener;
    }

    @Override
    public PlayerStatus getPlayerState() {
        return status;
    }

    @Override
    public int getBufferedPercentage() {
        return mBufferPercentage;
    }
}
