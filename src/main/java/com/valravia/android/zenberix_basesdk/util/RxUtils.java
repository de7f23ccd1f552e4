/*
 * Turns a view's clicks into an RxJava Observable that emits VIEW_CLICK once per click, and
 * disposes a Disposable only when it is still live. Subscribing installs a click listener on the
 * view. Disposing the subscription sets the view's listener back to null.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class RxUtils {
    private static final String VIEW_CLICK = "VIEW_CLICK";


    public static void unSubscribe(Disposable disposable) {
        // Null and already-disposed inputs are ignored, so callers can pass a field without
        // checking it.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static Observable<String> clicks(View view) {
        // The null check runs when the Observable is created, before anyone subscribes.
        Precondition.checkNotNull(view, "view == null");
        return Observable.create(new ViewClickOnSubscribe(view));
    }


    private static class ViewClickOnSubscribe implements ObservableOnSubscribe<String> {
        View view;

        ViewClickOnSubscribe(View view) {
            this.view = view;
        }

        @Override
        public void subscribe(final ObservableEmitter<String> emitter)
                throws Exception {
            // Called on each subscription before the listener is installed.
            LPRxUtils.checkUiThread();
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Stops emissions once the downstream has been disposed.
                    if (!emitter.isDisposed()) {
                        emitter.onNext(VIEW_CLICK);
                    }
                }
            };
            // A view holds one click listener, so a second subscription replaces the first one's
            // listener. Disposing either subscription then clears whichever listener is current.
            view.setOnClickListener(onClickListener);
            emitter.setDisposable(new Disposable() {
                @Override
                public void dispose() {
                    view.setOnClickListener(null);
                }

                @Override
                public boolean isDisposed() {
                    return false;
                }
            });
        }
    }


}
