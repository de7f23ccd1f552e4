package com.dralania.liveback.ui.listener;

/**
 * Result of a liveback HTTP request.
 */
public interface HttpListener<T> {
    /**
     * @param code the logger id or code the server sent, "" when none
     */
    void onSuccess(T data, String message, String code);

    void onFailed(int errorNo, String message, String code);
}
