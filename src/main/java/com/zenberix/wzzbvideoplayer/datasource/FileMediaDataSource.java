/*
 * Serves a local file's bytes to the ijk player through IMediaDataSource, removing an XOR mask as
 * they are read. readAt reads the requested range, then uses getNextScrambleBlock to find each
 * masked 67-byte segment and scramble to XOR it with mask, which must be set before such reads. A
 * file without a name suffix is returned as read when a decode listener is set.
 */
package com.zenberix.wzzbvideoplayer.datasource;

import android.text.TextUtils;

import com.zenberix.wzzbvideoplayer.bean.BlockInfo;
import com.zenberix.wzzbvideoplayer.listeners.OnDecodeListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class FileMediaDataSource implements IMediaDataSource {
    private OnDecodeListener decodeListener;
    private RandomAccessFile mFile;
    private long mFileSize;
    private File file;
    /**
     * Read from index 67 minus the segment length up to index 66, so it needs at least 67 entries;
     * only the low 8 bits of each char change a byte.
     */
    private char[] mask;

    public FileMediaDataSource(File file) throws IOException {
        mFile = new RandomAccessFile(file, "r");
        mFileSize = mFile.length();
        this.file = file;
    }

    public FileMediaDataSource(String path) throws IOException {
        File f = new File(path);
        mFile = new RandomAccessFile(f, "r");
        mFileSize = mFile.length();
        this.file = f;
    }

    public void setOnDecodeListener(OnDecodeListener listener) {
        decodeListener = listener;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (mFile.getFilePointer() != position) {
            mFile.seek(position);
        }
        if (size == 0) {
            return 0;
        }
        int len = mFile.read(buffer, 0, size);
        // A null suffix (no dot) and an empty one (trailing dot) both count as none; the listener
        // gets only the read that starts at position 0.
        if (TextUtils.isEmpty(getFileSuffix(file))) {
            if (null != decodeListener) {
                if (0 == position) {
                    decodeListener.onDecode(buffer);
                }
                return len;
            }
        }

        long start = position;

        int totalSetSize = 0;
        int leftSize = size;

        // Example: position 520 and size 1000 XOR buffer[0..59] with mask[7..66], then
        // buffer[506..572] for the segment at 1026; the next segment, at 1539, lies past the
        // range, so leftSize goes negative and the loop ends.
        while (leftSize > 0) {
            BlockInfo nextBlockInfo = getNextScrambleBlock(start);
            int setSize = (int) (nextBlockInfo.start - start);
            // The plain-byte gap comes first; the mask offset lines up a segment entered part-way
            // with its place in the 67-byte pattern.
            setSize += scramble(buffer, totalSetSize + setSize, leftSize - setSize, 67 - nextBlockInfo.len, nextBlockInfo.len);

            start += setSize;
            totalSetSize += setSize;
            leftSize -= setSize;
        }
        return len;
    }

    private int scramble(byte[] source, int sourceOffset, int sourceLen, int maskOffset, int maskLen) {
        int i;
        for (i = 0; i < sourceLen && i < maskLen; i++) {
            source[sourceOffset + i] ^= mask[maskOffset + i];
        }
        return i;
    }

    // Each 512-byte page holds a 67-byte scrambled segment, shifted by (page % 67)
    private BlockInfo getNextScrambleBlock(long position) {

        long sampleStart = position / 512L * 512L + position / 512L % 67L;
        long sampleLen = 67L;
        if (position > sampleStart) {
            long off = position - sampleStart;
            if (off < sampleLen) {
                sampleLen -= off;
                sampleStart = position;
            } else {
                sampleLen = 67L;
                sampleStart = (position / 512L + 1L) * 512L + (position / 512L + 1L) % 67L;
            }
        }
        return new BlockInfo(sampleStart, (int)sampleLen);
    }

    @Override
    public long getSize() throws IOException {
        return mFileSize;
    }

    @Override
    public void close() throws IOException {
        mFileSize = 0;
        mFile.close();
        mFile = null;
    }

    private String getFileSuffix(File file) {
        int index = file.getName().lastIndexOf(".");
        if (index == -1) {
            return null;
        }
        return file.getName().substring(index + 1);
    }

    public void destroy() {
        decodeListener = null;
    }

    public void setMask(char[] mask) {
        this.mask = mask;
    }

}
