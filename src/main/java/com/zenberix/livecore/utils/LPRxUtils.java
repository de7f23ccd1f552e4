/*
 * Null-tolerant helpers that cancel RxJava 2 disposables and RxJava 1 subscriptions, emit an error
 * only to a live emitter, and assert the main thread.
 */
package com.zenberix.livecore.utils;

import android.os.Looper;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

public class LPRxUtils {

    public static void unSubscribe(Disposable disposable) {
        // Delegates to dispose, matching the name of the rx.Subscription overload.
        dispose(disposable);
    }

    public static void unSubscribe(rx.Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Emits the error only while the emitter is still subscribed.
     */
    public static <T> void onError(ObservableEmitter<T> emitter, Throwable throwable) {
        if (emitter != null && !emitter.isDisposed()) {
            // In RxJava 2, an error emitted after disposal goes to the global error handler; the
            // check above skips that case.
            emitter.onError(throwable);
        }
    }

    public static void checkUiThread() {
        // Compares loopers, so a background thread with its own Looper still throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from the main thread. Was: " + Thread.currentThread());
        }
    }
}
