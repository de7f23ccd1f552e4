/*
 * Serves IMediaDataSource reads from cached data through MediaDataSourceDispatcher and, when a
 * mask is set, XORs the read bytes in place. In every 512-byte stretch of the file one 67-byte
 * block is masked. The block's start is shifted by the stretch index modulo 67. readAt walks these
 * blocks across the requested range with getNextScrambleBlock and scramble.
 */
package com.zenberix.wzzbvideoplayer.datasource;

import com.zenberix.wzzbvideoplayer.bean.BlockInfo;
import com.zenberix.wzzbvideoplayer.log.BJFileLog;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class CacheMediaDataSource implements IMediaDataSource {
    private static final String TAG = CacheMediaDataSource.class.getSimpleName();
    private static final int SCRAMBLE_BLOCK_SIZE = 67;
    private static final int SCRAMBLE_RANDOM_SIZE = 512;

    private long totalSize;
    private IDataSource mediaSourceDispatcher=null;
    private char[] mask;

    public CacheMediaDataSource(String cacheRootDir, String sid, String tempName, long totalSize, char[] mask) {
        this.totalSize = totalSize;
        this.mask = mask;
        mediaSourceDispatcher = new MediaDataSourceDispatcher(cacheRootDir, sid, tempName, totalSize);
        BJFileLog.d(CacheMediaDataSource.class, "root disk：" + cacheRootDir);
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (size == 0) {
            return 0;
        }

        int bw = mediaSourceDispatcher.readAt(position, buffer, offset, size);

        //解扰
        int remainSize = size;
        if (mask != null) {
            long scramblePos = position;
            int totalScrambleSize = 0;
            // Each pass skips the unmasked gap before the next block (offset0), unmasks up to the
            // rest of that block, and advances position, buffer index and remaining size by the
            // same amount.
            while (remainSize > 0) {
                BlockInfo block = getNextScrambleBlock(scramblePos);
                //block.len 当前块剩余未解扰的长度
                int offset0 = (int) (block.start - scramblePos);
                // blockOffset is how far into the block the current position lies (67 minus the
                // block's remaining length), so mask entries line up with file positions rather
                // than buffer positions.
                int surplusScrambleSize = scramble(buffer, totalScrambleSize + offset0, remainSize - offset0, SCRAMBLE_BLOCK_SIZE - block.len,block.len);
                int len = offset0 + surplusScrambleSize;
                scramblePos += len;
                totalScrambleSize += len;
                remainSize -= len;
            }
        }
        return bw;
    }

    /**
     * XORs at most min(len, blockLen) bytes and returns how many were done. Since blockOffset plus
     * blockLen never exceeds 67, the mask needs at least 67 entries.
     */
    private int scramble(byte[] buf, int bufOffset, int len, int blockOffset, int blockLen) {
        int i = 0;
        for (; i < len && i < blockLen; i++) {
            buf[bufOffset + i] ^= mask[blockOffset + i];
        }
        return i;
    }

    private BlockInfo getNextScrambleBlock(long pos) {
        // Example with pos 520: 520/512 is 1, so start is 512 + 1 % 67 = 513. The difference of 7
        // is under 67, so the remaining length is 60. With pos 1000 the block at 513 has already
        // ended, so start moves to 2*512 + 2 = 1026 with length 67.
        long start = pos / SCRAMBLE_RANDOM_SIZE * SCRAMBLE_RANDOM_SIZE + pos / SCRAMBLE_RANDOM_SIZE % SCRAMBLE_BLOCK_SIZE;
        long len = SCRAMBLE_BLOCK_SIZE;
        if (pos > start){
            if (pos - start < SCRAMBLE_BLOCK_SIZE){
                len = SCRAMBLE_BLOCK_SIZE - (pos - start);
            }else {
                start = (pos / SCRAMBLE_RANDOM_SIZE + 1) * SCRAMBLE_RANDOM_SIZE + (pos / SCRAMBLE_RANDOM_SIZE + 1) % SCRAMBLE_BLOCK_SIZE;
            }
        }
        return new BlockInfo(start, (int) len);
    }

    @Override
    public long getSize() throws IOException {
        return totalSize;
    }

    /**
     * Replaces the mask for later reads; null turns unmasking off.
     */
    public void setMask(char[] mask) {
        this.mask = mask;
    }

    @Override
    public void close() throws IOException {

    }
}
