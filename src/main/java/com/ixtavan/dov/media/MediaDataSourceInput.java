/*
 * Adapts a MediaDataSource to MediaInput and tracks its own read position in mPosition. open reads
 * the size and, for sources that are not nio, allocates a 1024-byte block that is used to copy
 * data into the caller's ByteBuffer. nio sources read straight into the buffer instead.
 */
package com.ixtavan.dov.media;

import java.nio.ByteBuffer;

public class MediaDataSourceInput extends MediaInput {
    private static final int BLOCK_SIZE = 1024;
    public MediaDataSourceInput(MediaDataSource dataSource) {
        mDataSource = dataSource;
    }

    @Override
    public int open() {
        if (mDataSource != null) {
            mSize = mDataSource.getSize();
            if (!mDataSource.nio()) {
                mBytes = new byte[BLOCK_SIZE];
            }
            return 0;
        }
        // Only a null data source makes open fail.
        return -1;
    }

    @Override
    public void shutdown() {

    }

    @Override
    public int read(ByteBuffer buffer) {
        try {
            if (mDataSource != null) {
                int count = 0;
                if (mBytes != null) {
                    // Room is counted from position to limit, and one call copies at most one
                    // block. Example: limit 4096 at position 0 reads at most 1024 bytes.
                    int left = buffer.limit()  - buffer.position();
                    // In practice the loop runs once: a positive count ends it, and a zero or
                    // negative count breaks out and is returned as is.
                    while (left > 0 && count == 0) {
                        count = mDataSource.readAt(mPosition, mBytes, 0, left > BLOCK_SIZE ? BLOCK_SIZE : left);
                        if (count > 0) {
                            left -= count;
                            buffer.put(mBytes, 0, count);
                        } else {
                            break;
                        }
                    }
                } else {
                    count = mDataSource.readAt(mPosition, buffer);
                }

                if (count > 0) {
                    // Only positive counts advance the position, so a failed read leaves it
                    // unchanged.
                    mPosition += count;
                }
                return count;
            }
            return -1;
        } catch (Exception e) {
        }

        // Also reached when an exception was caught; the exception is swallowed and reported as
        // -1.
        return -1;
    }

    @Override
    public long seek(long pos, int reason) {
        // reason 0 moves relative to the current position, 2 moves relative to mSize, 1 sets the
        // position absolutely, and any other value leaves it alone. Example: with mSize 5000,
        // seek(-1000, 2) gives 4000. No bounds check is made.
        if (reason == 0) {
            mPosition += pos;
        } else if (reason == 2) {
            mPosition = mSize + pos;
        } else if (reason == 1) {
            mPosition = pos;
        }
        return mPosition;
    }

    @Override
    long size() {
        return mSize;
    }

    @Override
    public void close() {
    }

    private MediaDataSource mDataSource;
    private long mSize;
    private long mPosition;
    private byte[] mBytes;
}
