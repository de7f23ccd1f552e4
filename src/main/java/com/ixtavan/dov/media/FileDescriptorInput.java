/*
 * Reads media bytes from a FileDescriptor through a FileChannel, optionally starting at an offset
 * and with a known size. open must run first, because read, seek and close all work on the channel
 * it creates. read and seek keep mOffset in step with the channel position.
 */
package com.ixtavan.dov.media;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileDescriptorInput extends MediaInput {
    public FileDescriptorInput (FileDescriptor fd, long offset, long size) {
        mFd = fd;
        mOffset = offset;
        mSize = size;
    }

    public FileDescriptorInput (FileDescriptor fd) {
        mFd = fd;
        mOffset = 0;
        // A size of -1 tells open to take the size from the channel.
        mSize = -1;
    }

    @Override
    public int open() {
        mFileInputStream = new FileInputStream(mFd);
        mChannel = mFileInputStream.getChannel();
        // If positioning fails, open closes the stream and the channel and reports -1.
        if (mOffset != 0) {
            try {
                mChannel = mChannel.position(mOffset);
            } catch (IOException e) {
                e.printStackTrace();
                close();
                return -1;
            }

        }

        // If the channel size cannot be read, mSize stays negative, yet open still returns 0.
        if (mSize < 0) {
            try {
                mSize = mChannel.size();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return 0;
    }

    @Override
    public void shutdown() {

    }

    @Override
    public int read(ByteBuffer buffer) {
        // Returns -1 when open has not run yet.
        if (mChannel == null) {
            return -1;
        }
        try {
            buffer.position();
            // Reads from the buffer's position up to its limit; count is -1 at end of stream and
            // is passed back unchanged.
            int count = mChannel.read(buffer);
            if (count > 0) {
                mOffset += count;
            }
            return count;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public long seek(long offset, int whence) {
        try {
            // whence 0 is relative to the current channel position, 2 is relative to mSize, and
            // any other value is absolute. Example: mSize 1000, whence 2 and offset -100 give 900.
            if (whence == 0) {
                offset += mChannel.position();
            } else if (whence == 2) {
                offset += mSize;
            }
            mOffset = offset;
            mChannel = mChannel.position(offset);
            return offset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    long size() {
        return mSize;
    }

    @Override
    public void close() {
        if (mChannel != null) {
            try {
                mChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (mFileInputStream != null) {
            try {
                mFileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private FileChannel mChannel;
    private FileInputStream mFileInputStream;
    private FileDescriptor mFd;
    private long mOffset;
    private long mSize;

}
