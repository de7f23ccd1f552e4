/*
 * Adapts a paged network source to IjkPlayer's IMediaDataSource interface. Each read hands the
 * current mask and the total size to a NetworkMediaDataSource and returns its byte count. A failed
 * read returns 0 until three failures come in a row, and then it becomes an IOException. close
 * releases the delegate.
 */
package com.zenberix.player.mediadatasource;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class CacheMediaDataSource implements IMediaDataSource, PlayStatusCallback {
    private static final String TAG = "CacheMediaDataSource";
    private IPageMediaDataSource networkMediaDataSource = null;
    private long totalSize;
    private long videoId;
    /**
     * Counts consecutive failed reads, and any successful read resets it to zero.
     */
    private int errorTime = 0;
    private char[] mask;
    private String url;

    public CacheMediaDataSource(Context context, String url, long size) {
        this.url = url;
        this.totalSize = size;
        networkMediaDataSource = new NetworkMediaDataSource(url);

    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        Log.i(TAG, "-------->position:  " + position + "buffer length:  " + buffer.length + "offset:  " + offset + "size:  " + size);
        int bytesRead = 0;
        if (size == 0) {
            return 0;
        }
        try {
            // The mask is passed on every read, so a later setMask takes effect on the next read.
            networkMediaDataSource.setMask(mask);
            bytesRead = networkMediaDataSource.readAt(position, buffer, offset, size, totalSize);
            errorTime = 0;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            errorTime++;
            // Example: two failures in a row each return 0 bytes, and a third failure in a row
            // throws.
            if (errorTime >= 3) {
                throw new IOException(e);
            }
        }
        return bytesRead;

    }

    @Override
    public long getSize() throws IOException {
        return totalSize;
    }

    /**
     * Destroys the delegate and drops it, and a second close does nothing.
     */
    @Override
    public void close() throws IOException {
        if (networkMediaDataSource != null) {
            networkMediaDataSource.desctory();
            networkMediaDataSource = null;
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    public void setMask(char[] mask) {
        this.mask = mask;
    }
}
