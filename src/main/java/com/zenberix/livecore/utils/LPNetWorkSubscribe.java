package com.zenberix.livecore.utils;

import com.zenberix.livecore.context.LPError;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer of one request: loading shown on subscribe and dismissed at the end; a failure comes
 * with the error code and message.
 */
public abstract class LPNetWorkSubscribe<T> extends DisposableObserver<T> {

    public abstract void onShowLoading();

    public abstract void onDismissLoading();

    public abstract void onSuccess(T t);

    public abstract void onFailed(long code, String msg);

    @Override
    protected void onStart() {
        onShowLoading();
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onDismissLoading();
        onFailed(LPError.getErrorCode(e), LPError.getErrorMsg(e));
    }

    @Override
    public void onComplete() {
        onDismissLoading();
    }
}
