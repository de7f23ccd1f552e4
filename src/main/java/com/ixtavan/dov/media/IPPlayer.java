/*
 * Implements the RefPlayer operations by handing each call unchanged to an FFNPlayer that the
 * constructor creates with the same context and listener. Building that FFNPlayer triggers its
 * class initialization and the creation of the native player, so constructing this class does
 * both. Every return value comes straight from FFNPlayer.
 */
package com.ixtavan.dov.media;

import android.content.Context;
import android.view.Surface;

class IPPlayer extends RefPlayer {
    IPPlayer(Context context, OnPlayInfoListener listener) {
        super();
        mPlayer = new FFNPlayer(context, listener);
    }

    /**
     * Package-visible and set only in the constructor; every method below dereferences it.
     */
    FFNPlayer mPlayer;

    @Override
    void prepare() {
        mPlayer.prepare();
    }

    @Override
    void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    void start() {
        mPlayer.start();
    }

    @Override
    void stop() {
        mPlayer.stop();
    }

    @Override
    void pause() {
        mPlayer.pause();
    }

    @Override
    void resume() {
        mPlayer.resume();
    }

    @Override
    protected void suspend() {
        mPlayer.suspend();
    }

    @Override
    void release() {
        mPlayer.release();
    }

    @Override
    void reset() {
        mPlayer.reset();
    }

    @Override
    void seekTo(long ts, int reason) {
        // ts and reason are passed through without conversion or checking.
        mPlayer.seekTo(ts, reason);
    }

    @Override
    void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    @Override
    void setDataSource(String path) {
        mPlayer.setDataSource(path);
    }

    @Override
    void setDataSource(MediaInput input) {
        mPlayer.setDataSource(input);
    }

    @Override
    void setDataSource(URLSource source) {
        mPlayer.setDataSource(source);
    }

    @Override
    int setOption(int key, int value) {
        return mPlayer.setOption(key, value);
    }

    @Override
    int setOption(int key, long value) {
        return mPlayer.setOption(key, value);
    }

    @Override
    int setOption(int key, String value) {
        return mPlayer.setOption(key, value);
    }
    @Override
    int getOption(int key,int defalut) {
        return mPlayer.getOption(key,defalut);
    }
    @Override
    long getOption(int key,long defalut) {
        return mPlayer.getOption(key,defalut);
    }
    @Override
    String getOption(int key) {
        return mPlayer.getOption(key);
    }
}
