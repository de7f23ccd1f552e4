package com.zenberix.livecore.utils;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Flowable subscriber that requests everything (the source buffers) and hands each item to call;
 * errors are only printed.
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
