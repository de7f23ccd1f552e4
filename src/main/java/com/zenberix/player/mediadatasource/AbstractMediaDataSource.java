/*
 * Keeps one page of media bytes in memory and descrambles reads from it by XORing with a char mask
 * supplied through setDecryptionMask. A subclass stores a fetched page with write, which also
 * records which 524288-byte page it is, and then reads it back through readFormBuffer. Scrambled
 * bytes lie in blocks of up to 67 bytes: in each 512-byte stretch q, the block begins at q*512 +
 * q%67. getNextScrambleBlock locates these blocks and scramble applies the mask. One lock
 * serializes write, readFormBuffer and desctory over the shared buffer and page index.
 */
package com.zenberix.player.mediadatasource;

import com.zenberix.wzzbvideoplayer.bean.BlockInfo;
import com.zenberix.player.bean.EncryptionInfo;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 实现解密逻辑
 */
public abstract class AbstractMediaDataSource implements IPageMediaDataSource {
    protected static final String TAG = "CacheDataSource";
    private EncryptionInfo encryptionInfo = new EncryptionInfo();
    protected long videoId;
    protected File rootDisk;
    protected String url;
    /**
     * Holds exactly the bytes of the last write. It is null before the first write and after
     * desctory.
     */
    private ByteBuffer cacheBuffer;
    private char[] mask;
    private final Lock lock = new ReentrantLock();
    /**
     * A value of -1 means no page is currently stored.
     */
    private long currentPage = -1;
    private int zeroBackTime = 0;

    /**
     * Drops the page and resets currentPage to -1, so readFormBuffer needs a new write before it
     * can be used.
     */
    @Override
    public void desctory() {
        lock.lock();
        try {
            if (cacheBuffer != null) {
                ((Buffer) cacheBuffer).clear();
            }
            cacheBuffer = null;
            this.currentPage = -1;
        } finally {
            lock.unlock();
        }
    }

    public void setDecryptionMask(char[] mask) {
        this.mask = mask;
    }

    /**
     * Copies up to size bytes from the start of the stored page into buffer from index 0, and then
     * XORs every scrambled block that falls in that span. Example: position 520 with 100 bytes
     * copied. The first block is 520 with length 60, so buffer[0..59] are XORed with mask[7..66].
     * The next block starts at 1026, which lies past the span, so the loop ends.
     */
    public int readFormBuffer(long position, byte[] buffer, int offset, int size) {
        int exceptSize;
        lock.lock();
        try {
            ((Buffer) cacheBuffer).rewind();
            ((Buffer) cacheBuffer).position(0);
            if (size > cacheBuffer.remaining()) {
                exceptSize = cacheBuffer.remaining();
            } else {
                exceptSize = size;
            }
            cacheBuffer.get(buffer, 0, exceptSize);
            long offsetPosition = position;
            int end = exceptSize;
            int tmp = 0;
            int bufferOffset = 0;
            while (end > 0) {
                BlockInfo bi = getNextScrambleBlock(offsetPosition);
                // This is the distance from the current file position to the start of the next
                // scrambled block, and the bytes before it stay as copied.
                tmp = (int) (bi.start - (offsetPosition));
                // the remaining block length selects where to continue in the 67-char mask
                int maskOffset = 67 - bi.len;
                int n = scramble(buffer,
                        bufferOffset + tmp,
                        end - tmp,
                        maskOffset,
                        bi.len);
                // The loop advances past the gap and the bytes just descrambled. Once the next
                // block lies beyond the copied span, end drops to zero or below and the loop
                // stops.
                tmp = tmp + n;
                offsetPosition += tmp;
                end -= tmp;
                bufferOffset += tmp;
            }
        } finally {
            lock.unlock();
        }
        return exceptSize;
    }

    /**
     * XORs data[dStart..] with mask[mStart..] for min(dLen, mLen) bytes and returns that count.
     * The count is 0 when dLen is zero or negative.
     */
    private int scramble(byte[] data, int dStart, int dLen, int mStart, int mLen) {
        int i = 0;
        while (i < dLen && i < mLen) {
            data[dStart + i] ^= this.mask[mStart + i];
            i++;
        }
        return i;
    }

    /**
     * Integer division into 524288-byte pages, so position 1100000 falls in page 2.
     */
    public long getPageForPosition(long position) {
        return position / 524288L;
    }

    public long getCurrentPage() {
        return currentPage;
    }

    /**
     * Each call allocates a fresh buffer the size of b, copies b into it, and rewinds it to
     * position 0. It then records the page of position as currentPage.
     */
    public void write(long position, byte[] b) {
        lock.lock();
        cacheBuffer = ByteBuffer.allocate(b.length);
        try {
            if (cacheBuffer != null) {
                ((Buffer) cacheBuffer).clear();
                ((Buffer) cacheBuffer.put(b)).position(0).limit(b.length);
                currentPage = getPageForPosition(position);
            }
        } finally {
            lock.unlock();
        }
    }

    private EncryptionInfo getPageESLen(long currentPosition, long position, int countSize) {
        encryptionInfo.eStart = 0;
        encryptionInfo.eLen = 0;
        int q = (int) (currentPosition / 512L);
        int start = (q * 512 + q % 67);
        int len = 67;
        if (currentPosition > start) {
            int gap = (int) (currentPosition - start);
            if (gap < 67) {
                start = (int) currentPosition;
                len = 67 - gap;
            } else {
                q = q + 1;
                start = (q * 512 + q % 67);
            }
        }
        encryptionInfo.eStart = start;
        encryptionInfo.eLen = len;
        return encryptionInfo;
    }

    /**
     * For example, offset 520 gives q=1 and a block start of 513. The gap of 7 is less than 67, so
     * the block becomes start 520 with length 60. Offset 1000 has a gap of 487, so it moves on to
     * q=2, which gives start 1026 and length 67.
     */
    private BlockInfo getNextScrambleBlock(long offset) {
        long q = offset / 512L;
        long start = (q * 512 + q % 67);
        long len = 67;
        if (offset > start) {
            long gap = offset - start;
            if (gap < 67) {
                start = offset;
                len = 67 - gap;
            } else {
                q = q + 1;
                start = (q * 512 + q % 67);
            }
        }
        return new BlockInfo(start, (int) len);
    }


    @Override
    public abstract int readAt(long position, byte[] buffer, int offset, int size, long fileSize) throws IOException;

}
