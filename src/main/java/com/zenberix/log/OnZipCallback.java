package com.zenberix.log;

/**
 * Result of zipping the log folder: the zip path, or a message.
 */
public interface OnZipCallback {
    void onZipSuccess(String path);

    void onZipFailed(String msg);
}
