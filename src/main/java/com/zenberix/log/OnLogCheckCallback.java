package com.zenberix.log;

/**
 * Whether the server wants the logs uploaded automatically.
 */
public interface OnLogCheckCallback {
    void onAutoUploadLogCheck(boolean autoUpload);
}
