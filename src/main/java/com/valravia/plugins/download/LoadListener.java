package com.valravia.plugins.download;

import com.valravia.plugins.download.enums.DownloadFailedType;

/**
 * What one file download tells its work thread.
 */
public interface LoadListener {
    void onStart(String taskId, long startSize, long fileSize);

    void onStop(String taskId);

    void onFailed(DownloadFailedType failedType, String taskId, String info);

    void onComplete(String taskId, long receivedSize, long fileSize);

    /**
     * @param progress   bytes of this file on disk so far
     * @param loadedSize bytes received in this read
     */
    void onProgress(String taskId, long progress, long loadedSize);

    void onConfusion(String taskId, byte[] source, byte[] confusion);
}
