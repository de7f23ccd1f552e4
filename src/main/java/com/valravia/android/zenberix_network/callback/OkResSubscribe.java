/*
 * Adapts an RxJava observer into success and failure callbacks. Each emitted item goes to
 * onSuccess, and an error is turned into a numeric code and message through OkError.
 */
package com.valravia.android.zenberix_network.callback;

import com.valravia.android.zenberix_network.exception.OkError;

import io.reactivex.observers.DisposableObserver;

public abstract class OkResSubscribe<T> extends DisposableObserver<T> {

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // Both failure hooks fire for the same error, the two-argument one first. The
        // three-argument one does nothing unless a subclass overrides it.
        onFailed(OkError.getErrorCode(e), OkError.getErrorMsg(e));
        onFailed(OkError.isConnectSuccessful(e), OkError.getErrorCode(e), OkError.getErrorMsg(e));
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSuccess(T t);

    protected abstract void onFailed(long code,String msg);

    protected void onFailed(boolean isConnectSuccessful, long errorCode, String errorMsg) {};
}
