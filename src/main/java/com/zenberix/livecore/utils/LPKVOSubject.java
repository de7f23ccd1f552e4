package com.zenberix.livecore.utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Holds one value and tells its observers each change (latest value first when they fall behind).
 */
public class LPKVOSubject<T> {
    private final BehaviorSubject<T> subject = BehaviorSubject.create();

    public T getParameter() {
        return subject.getValue();
    }

    public void setParameter(T parameter) {
        subject.onNext(parameter);
    }

    public Flowable<T> newObservableOfParameterChanged() {
        return subject.distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }
}
