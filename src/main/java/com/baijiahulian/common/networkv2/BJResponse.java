/*
 * Wraps an OkHttp response, passing the status calls straight through and keeping the body text
 * after the first read.
 */
package com.baijiahulian.common.networkv2;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A response of BJNetCall. The body is read once, on the first getResponseString.
 */
public class BJResponse {
    private final Response response;
    private String responseString;

    public BJResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public int code() {
        return response.code();
    }

    public String message() {
        return response.message();
    }

    public synchronized String getResponseString() throws IOException {
        if (responseString == null) {
            ResponseBody body = response.body();
            // Reading the body consumes its stream, so the text is kept for later calls; the lock
            // stops two threads from reading it at once, and a missing body gives an empty string.
            responseString = body == null ? "" : body.string();
        }
        return responseString;
    }
}
