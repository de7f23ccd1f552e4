package com.zenberix.pbvm.utils;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Subscriber of a buffered room stream: each item goes to call, an error is printed.
 */
public abstract class LPBackPressureBufferedSubscriber<T> extends DisposableSubscriber<T> {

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
