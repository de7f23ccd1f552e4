package com.valravia.android.zenberix_basesdk.util;

import android.os.Looper;

import io.reactivex.disposables.Disposable;

/**
 * Rx helpers: dispose a subscription that may be null or already disposed; check that view events
 * are subscribed on the main thread.
 */
public class LPRxUtils {

    public static void checkUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from the main thread. Was: " + Thread.currentThread());
        }
    }

    public static void unSubscribe(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
