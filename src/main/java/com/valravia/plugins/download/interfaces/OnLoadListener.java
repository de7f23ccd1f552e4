/*
 * Callbacks are keyed by taskId, except onAddTask and onComplete, which pass the whole
 * DownloadTask, and onError, which has only a message.
 */
package com.valravia.plugins.download.interfaces;

import com.valravia.plugins.download.DownloadTask;

/**
 * What the downloader tells its registered listeners about its tasks.
 */
public interface OnLoadListener {
    void onAddTask(DownloadTask downloadTask);

    void onStart(String taskId);

    void onFailed(String taskId, int type, String detail);

    void onRetry(String taskId, int errorCode);

    void onStop(String taskId);

    void onComplete(DownloadTask downloadTask, long size, long speed);

    /**
     * Speed comes before completeSize and size here, unlike LoadListener.onProgress.
     */
    void onProgress(String taskId, long speed, long completeSize, long size);

    void onError(String msg);

    void onDelete(String taskId);

    void onStateChange(String taskId, int status);
}
