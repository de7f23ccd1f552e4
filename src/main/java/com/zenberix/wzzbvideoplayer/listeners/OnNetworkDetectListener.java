/*
 * Asks for a detection result for a URL and IP, answered through the given callback.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnNetworkDetectListener {
    void getDetectResult(String url, String ip, OnDetectResultCallBack callBack);
}
