/*
 * Wraps a Request in an OkHttp call, runs it synchronously and turns every outcome into a
 * Response. prepareCall must run before execute, because it is the only place realCall is
 * assigned. cancel, isExecuted and isCanceled all read that same field.
 */
package com.valravia.android.zenberix_network.call;

import com.valravia.android.zenberix_network.exception.OkError;
import com.valravia.android.zenberix_network.exception.OkErrorException;
import com.valravia.android.zenberix_network.request.base.Request;
import com.valravia.android.zenberix_network.response.Response;

import okhttp3.Callback;

public class Call<T> implements ICall<T> {

    private Request<T, ? extends Request> request;
    private okhttp3.Call realCall;

    public Call(Request<T, ? extends Request> request) {
        this.request = request;
    }

    @Override
    public void enqueue(Callback callback) {

    }

    @Override
    public Response<T> execute() {
        // A null request gives an error Response with code -4 instead of throwing.
        if (null == request) {
            return Response.<T> onError(null,
                    new OkErrorException(OkError.CODE_ERROR_UNKNOWN, OkError.MSG_REQUEST_NULL));
        }

        try {

            // If prepareCall was not called, realCall is null, and the resulting exception is
            // caught below and returned as an error Response.
            okhttp3.Response response = realCall.execute();
            if (response == null) {
                return Response.<T> onError(null, OkErrorException.createConnectException());
            }
            if (response.isSuccessful()) {
                return new Response<T>(response);
            } else {
                return Response.<T> onError(response,
                        new OkErrorException(response.code(), response.message()));
            }

        } catch (Exception e) {
            return Response.<T> onError(null, e);
        }

    }

    @Override
    public void cancel() {
        if (realCall != null) {
            realCall.cancel();
        }
    }

    @Override
    public boolean isExecuted() {
        return realCall != null && realCall.isExecuted();
    }

    @Override
    public okhttp3.Call getRealCall() {
        return realCall;
    }

    @Override
    public boolean isCanceled() {
        // Reports canceled when no call has been prepared yet.
        return realCall == null || realCall.isCanceled();
    }

    @Override
    public Request<T, ? extends Request> getRequest() {
        return this.request;
    }

    @Override
    public okhttp3.Call prepareCall() {
        realCall = request.getRealCall();
        return realCall;
    }
}
