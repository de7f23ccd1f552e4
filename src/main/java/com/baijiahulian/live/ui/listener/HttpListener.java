package com.baijiahulian.live.ui.listener;

/**
 * Answer of a live-room HTTP request: the parsed result, or the error code and message.
 */
public interface HttpListener<T> {
    void onSuccess(T result, String message);

    void onFailed(long code, String message, String extra);
}
