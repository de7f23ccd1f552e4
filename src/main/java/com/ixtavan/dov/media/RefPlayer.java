/*
 * Declares the operations a player backend must provide and keeps one atomic reference count moved
 * by two step sizes. ref and unRef move it by 1, while createRef and destroyRef move it by C_V,
 * which is 8388608 or 2 to the 23rd. As long as fewer than 8388608 plain references are held, the
 * low 23 bits count them; after createRef and two ref calls the count is 8388610. Each method
 * returns the new count.
 */
package com.ixtavan.dov.media;

import android.view.Surface;

import java.util.concurrent.atomic.AtomicInteger;

abstract class RefPlayer {
    public static final int C_V = 8388608;
    private AtomicInteger mRefCount = new AtomicInteger(0);

    abstract int getOption(int option, int defaultValue);

    abstract long getOption(int option, long defaultValue);

    abstract String getOption(int option);

    abstract void pause();

    abstract void prepare();

    abstract void prepareAsync();

    abstract void release();

    abstract void reset();

    abstract void resume();

    abstract void seekTo(long position, int mode);

    abstract void setDataSource(MediaInput mediaInput);

    abstract void setDataSource(URLSource urlSource);

    abstract void setDataSource(String path);

    abstract int setOption(int option, int value);

    abstract int setOption(int option, long value);

    abstract int setOption(int option, String value);

    abstract void setSurface(Surface surface);

    abstract void start();

    abstract void stop();

    protected abstract void suspend();

    public int ref() {
        return this.mRefCount.incrementAndGet();
    }

    public int unRef() {
        return this.mRefCount.decrementAndGet();
    }

    public int createRef() {
        return this.mRefCount.addAndGet(C_V);
    }

    public int destroyRef() {
        return this.mRefCount.addAndGet(-8388608);
    }
}
