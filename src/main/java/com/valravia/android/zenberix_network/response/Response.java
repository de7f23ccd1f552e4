/*
 * Wraps an OkHttp response together with an optional converted body and an error. Success is
 * judged only by the wrapped OkHttp response, and null-safely. The status, message, header and
 * body-string accessors read the wrapped response directly, so they need it to be non-null.
 * onError builds a wrapper that carries the failure.
 */
package com.valravia.android.zenberix_network.response;

import java.io.IOException;

import okhttp3.Headers;

/**
 * Response 网络返回保存类。
 */
public class Response<T> implements IResponse<T> {
    /**
     * 网络请求实际返回数据
     */
    private okhttp3.Response response;
    /**
     * 返回body
     */
    private T body;
    /**
     * 返回错误体
     */
    private Throwable throwable;

    public Response(okhttp3.Response response) {
        this.response = response;
    }

    /**
     * 错误
     *
     * @param response response
     * @param e        异常
     * @param <T>      范型
     * @return Response
     */
    public static <T> Response<T> onError(okhttp3.Response response, Throwable e) {
        // The response argument may be null, for example when no HTTP response was received.
        // isSuccessful then reports false and the throwable explains the failure.
        Response<T> errorResponse = new Response<>(response);
        errorResponse.setThrowable(e);
        return errorResponse;
    }

    @Override
    public T getBody() {
        return body;
    }

    @Override
    public okhttp3.Response getRealResponse() {
        return response;
    }

    @Override
    public boolean isSuccessful() {
        // Returns false when no OkHttp response exists, so callers can test this before using the
        // accessors below.
        return response != null && response.isSuccessful();
    }

    @Override
    public int code() {
        // These accessors do not check for null, so they should be used only when a response is
        // present.
        return response.code();
    }

    @Override
    public String message() {
        return response.message();
    }

    @Override
    public Headers headers() {
        return response.headers();
    }

    @Override
    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String getBodyString() throws IOException {
        // OkHttp's ResponseBody.string() reads the whole body and can be consumed only once, so a
        // second call or a converter that already read the body cannot get it again.
        return response.body().string();
    }

    @Override
    public void close() {
        // Null-safe, so error wrappers without a response can be closed too.
        if (response != null) {
            response.close();
        }
    }

    public Throwable getThrowable() {
        return this.throwable;
    }

}
