/*
 * Holds one value and lets observers follow its changes. setParameter stores the value and pushes
 * it synchronously to every registered listener. newObservableOfParameterChanged wraps that
 * listener mechanism in an RxJava Observable: each subscription registers its own listener on
 * subscribe and removes it on dispose. Only changes made after subscribing are emitted, and the
 * current value is not replayed. The on-subscribe object holds the owner weakly, so an Observable
 * does not keep it alive.
 */
package com.zenberix.pbvm.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实例可订阅的对象
 *
 */

public class LPSubscribeObject<T> {
    /**
     * Public, so direct writes to this field bypass setParameter and notify no one.
     */
    public T parameter;

    /**
     * Created lazily on first registration. The concurrent queue lets listeners be added or
     * removed while a notification is iterating over it.
     */
    protected ConcurrentLinkedQueue<OnParameterChangedListener<T>> mParameterChangedListeners;

    public LPSubscribeObject() {
        this(null);
    }

    public LPSubscribeObject(T parameter) {
        this.parameter = parameter;
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
        notifyParameterChanged();
    }

    public T getParameter() {
        return parameter;
    }

    /**
     * Cold: no listener is registered until something subscribes.
     */
    public Observable<T> newObservableOfParameterChanged() {
        return Observable.create(new LPObjectParameterOnSubscribe<T>(this));
    }

    /**
     * Runs listeners on the caller's thread, in queue order. Each listener reads getParameter() at
     * delivery time rather than receiving a captured value.
     */
    protected void notifyParameterChanged() {
        if (null != mParameterChangedListeners && mParameterChangedListeners.size() > 0) {
            Observable.fromIterable(mParameterChangedListeners).subscribe(new Consumer<OnParameterChangedListener<T>>() {
                @Override
                public void accept(OnParameterChangedListener<T> listener) throws Exception {
                    listener.onParameterChanged(getParameter());
                }
            });
        }
    }

    protected void registerParameterChangedListener(OnParameterChangedListener<T> listener) {
        if (null == mParameterChangedListeners) {
            mParameterChangedListeners = new ConcurrentLinkedQueue<>();
        }
        // A null listener still causes the queue to be created, but it is not added.
        if (null != listener) {
            mParameterChangedListeners.add(listener);
        }
    }

    protected void unregisterParameterChangedListener(OnParameterChangedListener<T> listener) {
        if (null != mParameterChangedListeners) {
            mParameterChangedListeners.remove(listener);
        }
    }

    protected interface OnParameterChangedListener<T> {
        void onParameterChanged(T newParameter);
    }

    protected static class LPObjectParameterOnSubscribe<T> implements ObservableOnSubscribe<T> {
        protected WeakReference<LPSubscribeObject<T>> mParameter;

        public LPObjectParameterOnSubscribe(LPSubscribeObject<T> parameter) {
            mParameter = new WeakReference<>(parameter);
        }

        @Override
        public void subscribe(final ObservableEmitter<T> emitter) throws Exception {
            // If the owner has already been garbage-collected, nothing is registered and no item
            // is ever emitted.
            if (null == mParameter.get()) {
                return;
            }

            final OnParameterChangedListener<T> listener = new OnParameterChangedListener<T>() {
                @Override
                public void onParameterChanged(T newParameter) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(newParameter);
                    }
                }
            };
            mParameter.get().registerParameterChangedListener(listener);

            emitter.setDisposable(new Disposable() {

                private final AtomicBoolean unsubscribed = new AtomicBoolean();

                @Override
                public void dispose() {
                    unsubscribed.set(true);
                    if (null != mParameter && null != mParameter.get()) {
                        mParameter.get().unregisterParameterChangedListener(listener);
                    }
                }

                @Override
                public boolean isDisposed() {
                    return false;
                }

            });
        }
    }

}
