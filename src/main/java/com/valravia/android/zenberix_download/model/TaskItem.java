package com.valravia.android.zenberix_download.model;

import java.io.Serializable;

/**
 * One file of a download task. A chunked file is fetched in pages of chunkSize bytes, each page a
 * file of its own (fileName + page number) in the item's folder; dlPage marks the pages on disk
 * (1) and missing (0). cdnLists are the other addresses of the file, one of them selected.
 */
public class TaskItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String tag;
    public String url;
    public String folder;
    public String fileName;
    public String absolutePath;
    public long totalSize;
    public long currentSize;
    public long chunkSize;
    public int totalPage;
    public int currentPage;
    public int[] dlPage;
    public boolean isChunk;
    public boolean isComplete;
    public boolean isCompress;
    public CDNInfo[] cdnLists;

    public static class CDNInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String cdn;
        public String url;
        public long size;
        public boolean isSelect;
    }
}
