/*
 * Serves reads from a folder of 262144-byte chunk files named media0, media1 and so on, the same
 * page size and file name as the chunked media task in DLDataImpl. readAt maps the offset to a
 * page and keeps that page's file open between calls. It returns 0 when the chunk is missing,
 * unreadable or shorter than its expected length.
 */
package com.zenberix.wzzbvideoplayer.datasource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 从本地磁盘上的分块文件读取媒体数据
 */

public class DiskMediaDataSource implements IDataSource {

    private long totalSize;
    private String rootDisk;
    private long preExceptPage = 0;
    private RandomAccessFile chunkFile;
    private File sourceFile;

    DiskMediaDataSource(String diskDir, long totalSize) {
        this.rootDisk = diskDir;
        this.totalSize = totalSize;
    }

    @Override
    public int readAt(long offset, byte[] buffer, int bufferOffset, int length) throws IOException {
        long exceptPage = getPageForPosition(offset);
        // A change of page, or any read on page 0, closes the previous file and opens the chunk
        // again.
        if (chunkFile == null || preExceptPage == 0 || preExceptPage != exceptPage) {
            if (chunkFile != null) {
                chunkFile.close();
                chunkFile = null;
            }
            sourceFile = new File(rootDisk + File.separator + "media" + exceptPage);
            if (!sourceFile.exists() || !sourceFile.canRead()) return 0;
            chunkFile = new RandomAccessFile(sourceFile, "rwd");
            preExceptPage = exceptPage;
        }
        long filePosition = offset % 262144L;
        if (chunkFile.length() < filePosition || chunkFile.length() < getExpectFileLength(exceptPage)) {
            return 0;
        }
        if (chunkFile.getFilePointer() != filePosition) chunkFile.seek(filePosition);
        return chunkFile.length() == 0 ? 0 : chunkFile.read(buffer, 0, length);
    }

    //最后一块的长度为剩余大小
    private long getExpectFileLength(long exceptPage) {
        // Every page but the last is full: with totalSize 600000, pages 0 and 1 expect 262144
        // bytes and page 2 expects 600000 - 524288 = 75712.
        return exceptPage < totalSize / 262144L ? 262144L : (totalSize - exceptPage * 262144L);
    }

    @Override
    public void destroy() {
        if (chunkFile != null) {
            try {
                chunkFile.close();
            } catch (IOException ignored) {
            }
            chunkFile = null;
        }
    }

    private long getPageForPosition(long position) {
        return position / 262144L;
    }
}
