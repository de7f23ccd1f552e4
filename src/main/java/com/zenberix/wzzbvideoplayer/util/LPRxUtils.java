package com.zenberix.wzzbvideoplayer.util;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

public class LPRxUtils {

    /**
     * Disposes a subscription that may be null or already disposed.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Passes the error on only while someone is still subscribed, so it is not thrown as an
     * undeliverable error.
     */
    public static <T> void onError(ObservableEmitter<T> emitter, Throwable throwable) {
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onError(throwable);
        }
    }
}
