/*
 * Read access to one HTTP answer: its status, headers, the body as T or as text, and close.
 */
package com.valravia.android.zenberix_network.response;

import java.io.IOException;

import okhttp3.Headers;

public interface IResponse<T> {
    T getBody();

    okhttp3.Response getRealResponse();

    boolean isSuccessful();

    int code();

    String message();

    Headers headers();

    void setThrowable(Throwable throwable);

    String getBodyString() throws IOException;

    void close();
}
