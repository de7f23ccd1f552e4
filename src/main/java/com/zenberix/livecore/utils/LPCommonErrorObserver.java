package com.zenberix.livecore.utils;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer that hands each item to call and only prints errors.
 */
public abstract class LPCommonErrorObserver<T> extends DisposableObserver<T> {

    protected abstract void call(T t);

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
