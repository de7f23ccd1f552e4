/*
 * Holds one value and pushes each new value from setParameter to the registered listeners. The
 * listener queue is created when the first listener registers. newObservableOfParameterChanged
 * exposes this as an Observable: subscribing registers a listener that forwards values, and
 * disposing removes it. Values set before a subscription are not replayed, because subscribing
 * only registers a listener.
 */
package com.zenberix.livecore.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 可订阅数据变化的对象
 * T代表泛型
 */
public class LPSubscribeObject<T> {

    public T parameter;
    //线程安全的监听者队列
    protected ConcurrentLinkedQueue<OnParameterChangedListener<T>> mParameterChangedListeners;


    public LPSubscribeObject() {
        this(null);
    }

    public LPSubscribeObject(T parameter) {
        this.parameter = parameter;
    }
    /**
     * 设置数据
     * 并通知数据改变的回调
     */
    public void setParameter(T parameter) {
        this.parameter = parameter;
        notifyParameterChanged();
    }
    /**
     * 拿到数据
     */
    public T getParameter() {
        return parameter;
    }

    public Observable<T> newObservableOfParameterChanged() {
        return Observable.create(new LPObjectParameterOnSubscribe<T>(this));
    }

    //通知监听者监听数据的更新改变
    protected void notifyParameterChanged() {
        if (null != mParameterChangedListeners && mParameterChangedListeners.size() > 0) {

            // Iterates synchronously on the caller's thread and hands every listener the value
            // from getParameter(), so a subclass's override of getParameter decides what is sent.
            io.reactivex.Observable.fromIterable(mParameterChangedListeners).subscribe(new Consumer<OnParameterChangedListener<T>>() {
                @Override
                public void accept(OnParameterChangedListener<T> Listener) throws Exception {
                    Listener.onParameterChanged(getParameter());
                }
            });
        }
    }
    //注册观察者

    protected void registerParameterChangedListener(OnParameterChangedListener<T> listener) {
        if (null == mParameterChangedListeners) {
            mParameterChangedListeners = new ConcurrentLinkedQueue<>();
        }

        // A null listener still causes the queue to be created but is never added.
        if (null != listener) {
            mParameterChangedListeners.add(listener);
        }
    }
    // 注销观察者
    protected void unregisterParameterChangedListener(OnParameterChangedListener<T> listener) {
        if (null != mParameterChangedListeners) {
            mParameterChangedListeners.remove(listener);
        }
    }
    //观察者对象
    protected interface OnParameterChangedListener<T> {
        void onParameterChanged(T parameter);
    }

    // 观察者静态内部类
    protected static class LPObjectParameterOnSubscribe<T> implements ObservableOnSubscribe<T> {

        /**
         * Held weakly, so a pending subscription does not keep the subscribed object alive; if the
         * object is gone by subscribe time, nothing is registered and the Observable neither emits
         * nor completes.
         */
        protected WeakReference<LPSubscribeObject> mParameter;
        public LPObjectParameterOnSubscribe(LPSubscribeObject mParameter) {
            this.mParameter = new WeakReference<>(mParameter);
        }

        @Override
        public void subscribe(final ObservableEmitter<T> emitter) throws Exception {
            if (mParameter.get() == null) {
                return;
            }
            final OnParameterChangedListener<T> listener = new OnParameterChangedListener<T>() {
                @Override
                public void onParameterChanged(T v) {//数据的改变
                    if (!emitter.isDisposed()) {
                        //发射数据
                        emitter.onNext(v);
                    }
                }
            };
            //注册监听者
            mParameter.get().registerParameterChangedListener(listener);
            // Disposing removes the listener from the object if it still exists, so changes stop
            // reaching this emitter.
            emitter.setDisposable(new Disposable() {
                //使用原子成员变量
                private final AtomicBoolean unsubscribed = new AtomicBoolean();

                @Override
                public void dispose() {
                    unsubscribed.set(true);
                    if (mParameter == null || mParameter.get() == null) {
                        return;
                    }
                    mParameter.get().unregisterParameterChangedListener(listener);
                }

                @Override
                public boolean isDisposed() {
                    return false;
                }
            });

        }
    }
}
