/*
 * Reads media bytes for the player from a disk cache through DiskMediaDataSource. On a miss it
 * asks the OkDLCore download task for reqTag to fetch the page that holds the requested position,
 * and the missed read still returns 0.
 */
package com.zenberix.wzzbvideoplayer.datasource;

import com.valravia.android.zenberix_download.OkDLCore;

import java.io.IOException;

class MediaDataSourceDispatcher extends BaseMediaDataSource {

    private DiskMediaDataSource diskMediaDataSource;
    private static final String Tag = "MediaDataSource";
    private String sessionId;
    private String reqTag;

    MediaDataSourceDispatcher(String path, String reqTag, String sessionId, long totalSize) {
        this.totalSize = totalSize;
        this.reqTag = reqTag;
        this.sessionId = sessionId;
        diskMediaDataSource = new DiskMediaDataSource(path, totalSize);
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (size == 0) {
            return 0;
        }
        int page = getPageForPosition(position);
        int readSize = diskMediaDataSource.readAt(position, buffer, offset, size);
        if (readSize == 0) {//读不到数据，请求当前seek位置
            isHitCache = false;
            // The seek is requested only when a sync item exists under reqTag + sessionId + "0",
            // the same key passed to ijkSeekPage.
            if (null != OkDLCore.getInstance().getIjkSyncItem(reqTag, reqTag + sessionId + "0")) {
                // Failures are printed and swallowed, so readAt still returns 0.
                try {
                    OkDLCore.getInstance().getTask(reqTag).ijkSeekPage(reqTag + sessionId + "0", page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return readSize;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
