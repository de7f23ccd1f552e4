package com.zenberix.log;

/**
 * Result of a log upload.
 */
public interface OnLogUploadCallback {
    void onProgress(long progress);

    void onSuccess();

    void onFailure();
}
