package com.zenberix.pbvm.utils;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer of a view-model stream: each item goes to call, an error is printed.
 */
public abstract class LPErrorPrintSubscriber<T> extends DisposableObserver<T> {

    public abstract void call(T t);

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
