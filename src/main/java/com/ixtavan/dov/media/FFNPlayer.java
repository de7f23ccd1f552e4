/*
 * Wraps a native player instance that is held as a long handle. The static block loads the native
 * libraries when the class is initialized, and the constructor creates the native object. Every
 * public call then forwards to a native method, passing that handle first, and onPlayInfo hands
 * events to the listener given at construction. The handle is set once and nothing here clears it,
 * so release does not stop later calls from passing the same value.
 */
package com.ixtavan.dov.media;

import android.content.Context;
import android.os.Build;
import android.view.Surface;

class FFNPlayer {
    private static String TAG = "dovplayer";
    static {
        load();
    }

    public FFNPlayer(Context context, OnPlayInfoListener listener) {
        // The listener is stored before _create runs, so it is already in place for the whole life
        // of the native object.
        mOnPlayInfoListener = listener;
        // The returned handle is the only link to the native player, and every later call passes
        // it back unchanged.
        mNatvieObject = _create(context);
    }

    public void prepare() {
        _prepare(mNatvieObject);
    }

    public void prepareAsync() {
        _prepare(mNatvieObject);
    }

    public void start() {
        _start(mNatvieObject);
    }

    public void stop() {
        _stop(mNatvieObject);
    }

    public void pause() {
        _pause(mNatvieObject);
    }

    public void resume() {
        _resume(mNatvieObject);
    }

    public void suspend() {
        _suspend(mNatvieObject);
    }

    public void release() {
        _release(mNatvieObject);
    }

    public void reset() {
        _reset(mNatvieObject);
    }

    public void seekTo(long pos, int reason) {
        // pos and reason go to the native side as given, with no range check here.
        _seekTo(mNatvieObject, pos, reason);
    }

    public void setDataSource(String url) {
        _setDataSource(mNatvieObject, url);
    }

    public void setDataSource(MediaInput input) {

        _setDataSource(mNatvieObject, input);
    }

    public void setDataSource(URLSource source) {
        _setDataSource(mNatvieObject, source);
    }

    public void setSurface(Surface surface) {
        _setSurface(mNatvieObject, surface);
    }

    /**
     * Drops the event when no listener was given; otherwise passes all four values through
     * unchanged.
     */
    private void onPlayInfo(int what, int code, long value, String info) {
        if (mOnPlayInfoListener != null) {
            mOnPlayInfoListener.onPlayInfo(what, code, value, info);
        }
    }

    public int setOption(int key, int v) {
        return _setOption(mNatvieObject, key, v);
    }

    public int setOption(int key, long v) {
        return _setOption(mNatvieObject, key, v);
    }

    public int setOption(int key, String v) {
        return _setOption(mNatvieObject, key, v);
    }

    /**
     * Returns whatever the native call returns for key, with defaultV passed along to it.
     */
    public int getOption(int key, int defaultV) {
        return _getOption(mNatvieObject, key, defaultV);
    }

    public long getOption(int key, long defaultV) {
        return _getOption(mNatvieObject, key, defaultV);
    }

    public String getOption(int key) {
        return _getOption(mNatvieObject, key);
    }

    private native long _create(Context context);

    private native void _prepare(long player);

    private native void _start(long player);

    private native void _stop(long player);

    private native void _release(long player);

    private native void _setDataSource(long player, String url);

    private native void _setSurface(long player, Surface surface);

    private native void _pause(long player);

    private native void _resume(long player);

    private native void _suspend(long player);

    private native void _reset(long player);

    private native void _seekTo(long player, long pos, int reason);

    private native void _setDataSource(long player, MediaInput input);

    private native void _setDataSource(long player, URLSource source);

    private native int _setOption(long player, int key, int v);

    private native int _setOption(long player, int key, long v);

    private native int _setOption(long player, int key, String v);

    private native int _getOption(long player, int key, int defaultV);

    private native long _getOption(long player, int key, long defaultV);

    private native String _getOption(long player, int key);

    /**
     * Set once by the constructor and never changed by the code here.
     */
    private long mNatvieObject;
    private OnPlayInfoListener mOnPlayInfoListener;

    /**
     * Loads the base library first, then on API level 24 (Android N) and above also loads one
     * named dovplayer_plugin24, built from the version code. Load failures are caught inside
     * LibraryLoader, so class initialization does not fail here; a missing library only shows up
     * as an error when a native method is first called.
     */
    public static final void load() {
        LibraryLoader.load("dovplayer");
        if (android.os.Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            LibraryLoader.load("dovplayer" + "_plugin" + android.os.Build.VERSION_CODES.N);
        }
    }

}
