/*
 * Reads bytes through a MediaDataSourceDispatcher built from the folder, URL, id and size, then
 * removes an XOR mask from them when a mask is given. The unmasking uses the same block layout as
 * DovFileMediaDataSource: in every 512-byte block, a run of 67 bytes starting blockIndex % 67
 * bytes past the block start is XORed with the mask. Only the byte-array read is implemented; the
 * ByteBuffer read returns 0.
 */
package com.zenberix.wzzbvideoplayer.datasource;

import com.ixtavan.dov.media.MediaDataSource;
import com.zenberix.wzzbvideoplayer.bean.BlockInfo;
import com.zenberix.wzzbvideoplayer.log.BJFileLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DovCacheMediaDataSource extends MediaDataSource {
    private static final String TAG = DovCacheMediaDataSource.class.getSimpleName();

    private long totalSize;
    private char[] mask;
    private IDataSource mediaSourceDispatcher = null;


    public DovCacheMediaDataSource(String folder, String sourceURL, String unique_id, long totalSize, char[] mask) {
        this.totalSize = totalSize;
        this.mask = mask;
        mediaSourceDispatcher = new MediaDataSourceDispatcher(folder, sourceURL, unique_id, totalSize);
        BJFileLog.d(DovCacheMediaDataSource.class, "root disk：" + folder);
    }

    @Override
    public long getSize() {
        return totalSize;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        int read = 0;

        // A zero-size request returns at once, before the dispatcher or the mask loop runs.
        if (size == 0)
            return 0;

        try {
            // An IOException is logged and -1 is returned without touching the buffer.
            read = mediaSourceDispatcher.readAt(position, buffer, offset, size);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        // remove mask to decrypt
        if (mask != null) {
            // Walks the requested range run by run: skip is the gap to the next masked run,
            // leftBytes is how much of that run falls in range, and the mask index starts at 67 -
            // len so a run entered midway stays aligned. Example position 0, size 600: bytes 0-66
            // are unmasked, then the run at 513 gives skip 446 and bytes 513-579; the next run, at
            // 1026, lies past the end, so leftBytes goes negative, nothing changes and size drops
            // to 0.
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
        }

        return read;
    }

    private int scramble(byte[] buffer, int offset, int totalSize, int maskOffset, int size) {
        int i;
        for (i = 0; i < totalSize && i < size; i++) {
            buffer[offset + i] ^= (byte) mask[maskOffset + i];
        }
        return i;
    }

    /**
     * Finds the masked run that covers start, or the next one after it. Example start 530: block
     * 1's run begins at 513, so start is 17 bytes in, and the run returned starts at 530 with
     * length 50.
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
