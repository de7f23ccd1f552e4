package com.valravia.android.zenberix_network.call;

import com.valravia.android.zenberix_network.request.base.Request;
import com.valravia.android.zenberix_network.response.Response;

import okhttp3.Callback;

/**
 * One HTTP call of a request: prepareCall builds the okhttp call, execute runs it on the calling
 * thread.
 */
public interface ICall<T> {
    void enqueue(Callback callback);

    Response<T> execute();

    void cancel();

    boolean isExecuted();

    okhttp3.Call getRealCall();

    boolean isCanceled();

    Request<T, ? extends Request> getRequest();

    okhttp3.Call prepareCall();
}
