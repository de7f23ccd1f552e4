/*
 * Serves bytes of a local file to IjkPlayer through IMediaDataSource, restoring them as they are
 * read. For a file whose name has a suffix, each read is XORed with the mask in blocks of up to 67
 * bytes that recur once per 512-byte span, each block shifted by its span index mod 67. For a file
 * with no suffix, the read at position 0 goes to the decode listener instead. setMask must be
 * called before reading a suffixed file.
 */
package com.zenberix.player.mediaplayer;

import android.text.TextUtils;

import com.zenberix.wzzbvideoplayer.bean.BlockInfo;
import com.zenberix.player.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * <p> IjkPlayer 内自定义数据加载源
 */
class FileMediaDataSource implements IMediaDataSource {

    // 每个扰码块的长度
    private static final int NONE_SCRAMBLE_LENGTH = 67;
    // 扰码块重复出现的间隔
    private static final long SCRAMBLE_REPEAT = 512L;

    /**
     * One cursor for all reads; readAt seeks only when the pointer differs from the requested
     * position, so back-to-back sequential reads skip the seek.
     */
    private RandomAccessFile mFile;
    private long mFileSize;
    private char[] mask;
    private File file;

    private IMediaPlayer.OnDecodeListener decodeListener;

    public FileMediaDataSource(File file) throws IOException {
        mFile = new RandomAccessFile(file, "r");
        mFileSize = mFile.length();
        this.file = file;
    }

    public void setOnDecodeListener(IMediaPlayer.OnDecodeListener listener) {
        this.decodeListener = listener;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (mFile.getFilePointer() != position) {
            mFile.seek(position);
        }

        // A zero-size request returns after the seek without reading.
        if (size == 0) {
            return 0;
        }

        int len = mFile.read(buffer, 0, size);

        if (TextUtils.isEmpty(FileUtils.getFileSuffix(file)) && decodeListener != null) {
            // 没有后缀时交给解码监听处理文件头
            if (position == 0)
                decodeListener.onDecodeBuffer(buffer);
        } else {
            // 按块与掩码异或还原数据
            int skip = 0, length = size, lengthIndex;
            long realLen = position;
            // Each pass finds the next block at or after realLen, XORs up to its length, then
            // advances past it. For position 0 and size 100: the first block is 0 to 67, 67 bytes
            // are restored, and length drops to 33; the next block starts at 513, so remain is
            // negative, nothing is XORed, and length goes below zero, ending the loop.
            while (length > 0) {
                BlockInfo bi = getNextScrambleBlock(0L == realLen
                                                    ? 0
                                                    : realLen);
                int startIndex = (int) (bi.start - realLen);
                int now = startIndex;
                int remain = length - startIndex;
                // Starting the mask at 67 - bi.len lets a block entered part way continue with the
                // matching tail of the mask; a 50-byte remainder uses mask indices 17 to 66.
                int ret = scramble(buffer, skip + now, remain, NONE_SCRAMBLE_LENGTH - bi.len, bi.len);
                lengthIndex = now + ret;
                length -= lengthIndex;
                skip += lengthIndex;
                realLen += lengthIndex;
            }
        }
        return len;
    }

    private int scramble(byte[] data, int dStart, int dLen, int mStart, int mLen) {
        int i;
        for (i = 0; i < dLen && i < mLen; i++)
            data[dStart + i] ^= mask[mStart + i];
        return i;
    }

    /**
     * For offset 530: q=1, and the block starts at 512+1=513; the offset lies 17 bytes inside it,
     * so the result is start 530, length 50. For offset 600 the gap is 87, past the block, so it
     * moves on to q=2 with start 1024+2=1026, length 67.
     */
    private BlockInfo getNextScrambleBlock(long offset) {
        long start = offset;
        long len = NONE_SCRAMBLE_LENGTH;

        long q = offset / SCRAMBLE_REPEAT;
        long scrambleBlockStart = q * SCRAMBLE_REPEAT + q % NONE_SCRAMBLE_LENGTH;

        if (offset <= scrambleBlockStart) {
            start = scrambleBlockStart;
            len = NONE_SCRAMBLE_LENGTH;
        } else {
            long diff = offset - scrambleBlockStart;
            if (diff < NONE_SCRAMBLE_LENGTH) {
                start = offset;
                len = NONE_SCRAMBLE_LENGTH - diff;
            } else {
                q++;
                scrambleBlockStart = q * SCRAMBLE_REPEAT + q % NONE_SCRAMBLE_LENGTH;
                start = scrambleBlockStart;
                len = NONE_SCRAMBLE_LENGTH;
            }
        }
        return new BlockInfo(start, (int) len);
    }

    @Override
    public long getSize() throws IOException {
        return mFileSize;
    }

    @Override
    public void close() throws IOException {
        // The file is nulled after closing, so a readAt after close throws NullPointerException.
        mFileSize = 0;
        mFile.close();
        mFile = null;
    }

    public void setMask(char[] mask) {
        this.mask = mask;
    }
}
