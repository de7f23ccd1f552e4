package com.baijiahulian.common.networkv2;

/**
 * BJNetCallback that also hears the bytes sent of an upload body.
 */
public interface BJProgressCallback extends BJNetCallback {
    void onProgress(long progress, long total);
}
