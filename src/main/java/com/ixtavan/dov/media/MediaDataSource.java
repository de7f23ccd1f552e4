package com.ixtavan.dov.media;

import java.nio.ByteBuffer;

/**
 * Media bytes the app supplies to the dov player. A source that answers true from nio() is read
 * straight into a ByteBuffer; others are read through a byte array.
 */
public abstract class MediaDataSource {

    public abstract long getSize();

    public abstract int readAt(long position, byte[] buffer, int offset, int size);

    public boolean nio() {
        return false;
    }

    public int readAt(long position, ByteBuffer buffer) {
        return -1;
    }
}
