/*
 * Holds one value and pushes each new value to listeners registered through Observables from
 * newObservableOfParameterChanged. Subscribing registers a listener on this object. setParameter
 * delivers to all listeners synchronously on the calling thread. Unsubscribing removes the
 * listener again.
 */
package com.baijiahulian.android.base.utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 持有一个参数，参数变化时通知所有通过newObservableOfParameterChanged()订阅的观察者。
 *
 * @param <T>
 */
public class SubscribeObject<T> {

    private T parameter;

    public SubscribeObject() {
        this(null);
    }

    public SubscribeObject(T t) {
        parameter = t;
    }

    /**
     * Notifies even when the new value equals the old one; duplicates are not filtered.
     */
    public void setParameter(T param) {
        parameter = param;
        notifyParameterChanged();
    }

    public T getParameter() {
        return parameter;
    }

    public Observable<T> newObservableOfParameterChanged() {
        // Each call gives a fresh Observable. It emits nothing until setParameter runs after
        // subscription, and it never completes.
        return Observable.create(new LPObjectParameterOnSubscribe<T>(this));
    }

    /**
     * Created lazily on the first registration and null until then. The concurrent queue lets
     * listeners be added or removed while a notification iterates over it.
     */
    protected ConcurrentLinkedQueue<OnParameterChangedListener<T>> mParameterChangedListeners;

    protected void notifyParameterChanged() {
        if (mParameterChangedListeners != null && mParameterChangedListeners.size() > 0) {
            Observable.from(mParameterChangedListeners)
                    .subscribe(new Action1<SubscribeObject.OnParameterChangedListener<T>>() {
                        @Override
                        public void call(SubscribeObject.OnParameterChangedListener<T> listener) {
                            // Each listener reads the value through getParameter at delivery time
                            // rather than from a captured copy.
                            listener.onParameterChanged(getParameter());
                        }
                    });
        }
    }

    protected void registerParameterChangedListener(OnParameterChangedListener<T> l) {
        if (mParameterChangedListeners == null) {
            mParameterChangedListeners = new ConcurrentLinkedQueue<OnParameterChangedListener<T>>();
        }
        if (l != null) {
            mParameterChangedListeners.add(l);
        }
    }

    protected void unregisterParameterChangedListener(OnParameterChangedListener<T> l) {
        if (mParameterChangedListeners != null) {
            mParameterChangedListeners.remove(l);
        }
    }

    protected static class LPObjectParameterOnSubscribe<T> implements Observable.OnSubscribe<T> {
        /**
         * Weak, so a held Observable does not keep the SubscribeObject alive. If the object is
         * collected before subscription, call does nothing and the subscriber never receives a
         * value.
         */
        protected WeakReference<SubscribeObject> mParameter;

        public LPObjectParameterOnSubscribe(SubscribeObject parameter) {
            assert parameter != null;
            mParameter = new WeakReference<SubscribeObject>(parameter);
        }

        @Override
        public void call(final Subscriber<? super T> subscriber) {
            if (mParameter.get() != null) {
                final OnParameterChangedListener<T> listener = new OnParameterChangedListener<T>() {
                    @Override
                    public void onParameterChanged(T parameterObj) {
                        // Guards the window between unsubscribe and the listener's removal from
                        // the queue.
                        if (!subscriber.isUnsubscribed())
                            subscriber.onNext(parameterObj);
                    }
                };
                mParameter.get().registerParameterChangedListener(listener);
                // Ties the listener's lifetime to the subscriber: unsubscribing removes it from
                // the queue, so it is no longer notified.
                subscriber.add(new Subscription() {
                    private final AtomicBoolean unsubscribed = new AtomicBoolean();

                    @Override
                    public void unsubscribe() {
                        unsubscribed.set(true);
                        if (mParameter != null) {
                            SubscribeObject subscribeObject = mParameter.get();
                            if (subscribeObject != null) {
                                subscribeObject.unregisterParameterChangedListener(listener);
                            }
                        }
                    }

                    @Override
                    public boolean isUnsubscribed() {
                        return unsubscribed.get();
                    }
                });
            }
        }
    }

    protected interface OnParameterChangedListener<T> {
        void onParameterChanged(T parameter);
    }

}
