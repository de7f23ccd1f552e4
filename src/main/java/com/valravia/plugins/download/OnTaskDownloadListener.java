package com.valravia.plugins.download;

/**
 * How a work thread reports the end of its task to the dispatcher.
 */
public interface OnTaskDownloadListener {
    void onComplete(DownloadTask task);

    void onPause(DownloadTask task);

    void onFailed(DownloadTask task);
}
