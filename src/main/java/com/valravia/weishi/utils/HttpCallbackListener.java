/*
 * Callback pair for an HTTP request: a typed response on success, or a code and message on
 * failure.
 */
package com.valravia.weishi.utils;

public interface HttpCallbackListener<T> {
    public void onSuccess(T response);

    public void onFailed(int responseCode, String msg);
}
