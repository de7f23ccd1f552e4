/*
 * Serves a single local file opened read-only, whose size is fixed when it is opened. Reads seek
 * to the requested position and fill the buffer from index 0. The bytes are then either passed to
 * an OnDecodeListener or unmasked with the same scheme as DovCacheMediaDataSource, a 67-byte XOR
 * run in each 512-byte block. Only the byte-array read is implemented.
 */
package com.zenberix.wzzbvideoplayer.datasource;

import android.text.TextUtils;

import com.ixtavan.dov.media.MediaDataSource;
import com.zenberix.wzzbvideoplayer.bean.BlockInfo;
import com.zenberix.wzzbvideoplayer.listeners.OnDecodeListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class DovFileMediaDataSource extends MediaDataSource {

    private RandomAccessFile mFile;
    private long mFileSize;

    private OnDecodeListener decodeListener;

    private char[] mask;
    private File file;

    public void setOnDecodeListener(OnDecodeListener decodeListener) {
        this.decodeListener = decodeListener;
    }

    public DovFileMediaDataSource(File file) throws IOException {
        create(file);
    }

    public DovFileMediaDataSource(String path) throws IOException {
        File file = new File(path);
        create(file);
    }

    private void create(File file) throws IOException {
        mFile = new RandomAccessFile(file, "r");
        mFileSize = mFile.length();
        this.file = file;

    }

    @Override
    public long getSize() {
        return mFileSize;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        int read = 0;

        try {
            // The seek happens before the zero-size check, so even a zero-length read moves the
            // file pointer.
            if (mFile.getFilePointer() != position) {
                mFile.seek(position);
            }
            if (size == 0)
                return 0;

            read = mFile.read(buffer, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }


        // files without suffix are handed to the decode listener instead
        if (TextUtils.isEmpty(getFileSuffix(file)) && decodeListener != null) {
            if (position == 0) {
                decodeListener.onDecode(buffer);
            }
            return read;
        }

        //remove mask to decrypt
        int deltaOffset = 0;
        long curPosition = position;
        while (size > 0) {
            long startPosition = curPosition;
            BlockInfo info = getNextScrambleBlock(startPosition);
            int skip = (int) (info.start - startPosition);
            int offs = deltaOffset + skip;
            int leftBytes = Math.min(size - skip, info.len);
            deltaOffset += skip + scramble(buffer, offs, leftBytes, QlskBlockSize4BytesHeader - info.len, info.len);
            curPosition += skip + leftBytes;
            size -= skip + leftBytes;
        }

        return read;
    }

    /**
     * XORs at most min(totalSize, size) bytes and returns how many were changed, which advances
     * deltaOffset.
     */
    private int scramble(byte[] buffer, int offset, int totalSize, int maskOffset, int size) {
        int i;
        for (i = 0; i < totalSize && i < size; i++) {
            buffer[offset + i] ^= (byte) mask[maskOffset + i];
        }
        return i;
    }

    /**
     * Example start 600: block 1's run starts at 513 and ends at 579, so the result is block 2's
     * run at 1026 with length 67.
     */
    private BlockInfo getNextScrambleBlock(long start) {
        long blockPart = start / QlskBlockSize;
        long startPosition = blockPart * QlskBlockSize + blockPart % QlskBlockSize4BytesHeader;
        long len;
        if (start > startPosition) {
            if (start - startPosition < QlskBlockSize4BytesHeader) {
                len = QlskBlockSize4BytesHeader - (start - startPosition);
                startPosition = start;
            } else {
                blockPart += 1;
                startPosition = blockPart * QlskBlockSize + blockPart % QlskBlockSize4BytesHeader;
                len = QlskBlockSize4BytesHeader;
            }
        } else {
            len = QlskBlockSize4BytesHeader;
        }

        return new BlockInfo(startPosition, (int) len);
    }

    /**
     * Returns the text after the last dot of the name, or null when there is no dot.
     */
    private String getFileSuffix(File file) {
        String fileName = file.getName();
        int index = fileName.lastIndexOf(".");
        if (index == -1) return null;
        return file.getName().substring(index + 1);
    }

    public void setMask(char[] mask) {
        this.mask = mask;
    }

    @Override
    public boolean nio() {
        return false;
    }

    @Override
    public int readAt(long position, ByteBuffer buffer) {
        return 0;
    }

    /* mask file type: quick loop scramble key */
    private static final int QlskBlockSize = 512;               // block size in bytes
    private static final int QlskBlockSize4BytesHeader = 67;
}
