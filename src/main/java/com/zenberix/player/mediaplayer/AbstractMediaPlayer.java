/*
 * Keeps the listener registry and a numeric play state shared by player implementations.
 * Subclasses report events through the final notify methods, which forward to whichever listener
 * is currently set and do nothing when none is. The state lives in an AtomicInteger that
 * subclasses write through setPlayerState, and the is* queries compare it against fixed codes, so
 * their answers hold only if implementations write those same codes. resetListeners drops every
 * registered callback at once.
 */
package com.zenberix.player.mediaplayer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 播放器统一抽象基类，实现监听相关的方法
 */
public abstract class AbstractMediaPlayer implements IMediaPlayer {
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnBufferingBlockListener mOnBufferingBlockListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnCatonListener mOnCatonListener;
    private IMediaPlayer.OnUpdatePlayPositionListener mOnUpdatePlayPositionListener;
    private IMediaPlayer.OnWillPlayListener mOnWillPlayListener;
    /**
     * Starts at 0, which isStopped counts as stopped; AtomicInteger makes writes from one thread
     * visible to reads on another without locking.
     */
    private AtomicInteger mPlayerState = new AtomicInteger(0);

    @Override
    public int getPlayState() {
        return mPlayerState.get();
    }

    /**
     * Stores the code as given with no range check; the queries below recognise only 0, 1, 2, 4, 8
     * and 16, so any other value makes every one of them return false.
     */
    public void setPlayerState(int playerState) {
        mPlayerState.set(playerState);
    }

    @Override
    public boolean isPlaying() {
        // Only code 8 counts as playing; paused (4) and prepared (2) both return false here.
        return mPlayerState.get() == 8;
    }

    public boolean isPreparing() {
        return mPlayerState.get() == 1;
    }

    public boolean isPrepared() {
        return mPlayerState.get() == 2;
    }

    public boolean isPaused() {
        return mPlayerState.get() == 4;
    }

    public boolean isStopped() {
        // Code 16 makes both this and isCompleted return true, so a completed player also reads as
        // stopped; the two get calls read the state separately and can see different values if
        // another thread writes in between.
        return (mPlayerState.get() == 0) || (mPlayerState.get() == 16);
    }

    public boolean isCompleted() {
        return mPlayerState.get() == 16;
    }

    /**
     * Each setter replaces the previous listener instead of adding to it, and passing null
     * unregisters it.
     */
    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnBufferingBlockListener(IMediaPlayer.OnBufferingBlockListener listener) {
        mOnBufferingBlockListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnCatonListener(IMediaPlayer.OnCatonListener onCatonListener) {
        mOnCatonListener = onCatonListener;
    }

    @Override
    public void setOnUpdatePlayPositionListener(IMediaPlayer.OnUpdatePlayPositionListener listenter) {
        mOnUpdatePlayPositionListener = listenter;
    }

    @Override
    public void setOnWillPlayListener(IMediaPlayer.OnWillPlayListener onWillPlayListener) {
        mOnWillPlayListener = onWillPlayListener;
    }

    /**
     * Clears all eleven callbacks but leaves the play state untouched; afterwards every notify
     * method is a no-op until listeners are set again.
     */
    public void resetListeners() {
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnBufferingBlockListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnCatonListener = null;
        mOnUpdatePlayPositionListener = null;
        mOnWillPlayListener = null;
    }

    /**
     * Notify methods are final so subclasses always go through the null check; each passes this
     * player as the event source.
     */
    protected final void notifyOnPrepared() {
        if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(this);
    }

    protected final void notifyOnCompletion() {
        if (mOnCompletionListener != null)
            mOnCompletionListener.onCompletion(this);
    }

    protected final void notifyOnBufferingUpdate(int percent) {
        if (mOnBufferingUpdateListener != null)
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
    }

    protected final void notifyOnBufferingBlock() {
        if (mOnBufferingBlockListener != null)
            mOnBufferingBlockListener.onBufferingBlock(this);
    }

    protected final void notifyOnSeekComplete() {
        if (mOnSeekCompleteListener != null)
            mOnSeekCompleteListener.onSeekComplete(this);
    }

    /**
     * Passes the four values through unchanged, with no validation.
     */
    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (mOnVideoSizeChangedListener != null)
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
    }

    /**
     * Returns false when no error listener is set, otherwise the listener's own result, so the
     * caller can tell whether the error was handled.
     */
    protected final boolean notifyOnError(int what, int extra) {
        return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
    }

    /**
     * Same contract as notifyOnError: false without a listener, otherwise whatever the listener
     * returns.
     */
    protected final boolean notifyOnInfo(int what, int extra) {
        return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
    }

    protected final void notifyOnCatonInfo(String info) {
        if (mOnCatonListener != null)
            mOnCatonListener.onCaton(this, info);
    }

    protected final void notifyOnUpdatePlayPosition(int pos) {
        if (mOnUpdatePlayPositionListener != null)
            mOnUpdatePlayPositionListener.onUpdatePlayPosition(this, pos);
    }

    protected final void notifyOnWillPlay() {
        if (mOnWillPlayListener != null)
            mOnWillPlayListener.onWillPlay(this);
    }
}
