/*
 * An abstract reader the native player uses to open, read, seek, size and close media. The create
 * factories pick a subclass by source: an asset file descriptor, a file descriptor range, or an
 * app-supplied MediaDataSource.
 */
package com.ixtavan.dov.media;

import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;

/**
 * An input the native player reads media from: open, read, seek, size and close.
 */
public abstract class MediaInput {

    public static MediaInput create(AssetFileDescriptor afd) {
        return new AssetFileDescriptorInput(afd);
    }

    public static MediaInput create(FileDescriptor fd, long offset, long length) {
        return new FileDescriptorInput(fd, offset, length);
    }

    public static MediaInput create(MediaDataSource dataSource) {
        return new MediaDataSourceInput(dataSource);
    }

    public abstract int open();

    public abstract void shutdown();

    public abstract int read(ByteBuffer buffer);

    public abstract long seek(long pos, int whence);

    /**
     * Package-private, so only subclasses inside this package can implement size and be concrete.
     */
    abstract long size();

    public abstract void close();
}
