/*
 * Bridges one response key of LPWSServer into a Flowable. Each subscription registers a listener
 * for the key and the class, and forwards parsed responses to the emitter. A response that arrives
 * while the downstream has requested nothing is dropped, not buffered. Disposing unregisters by
 * responseKey.
 */
package com.zenberix.livecore.utils;

import com.zenberix.livecore.network.LPWSServer;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class LPWSResponseBackPressureOnSubscribe<T> implements FlowableOnSubscribe<T> {

    private LPWSServer server;
    private Class<T> clazz;
    private String responseKey;

    public LPWSResponseBackPressureOnSubscribe(LPWSServer server,
                                               Class<T> clazz, String responseKey) {
        this.server = server;
        this.clazz = clazz;
        this.responseKey = responseKey;
    }

    @Override
    public void subscribe(final FlowableEmitter<T> emitter) throws Exception {
        final LPWSServer.OnResponseModelListener<T> listener = new LPWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T msg) {
                if (!emitter.isCancelled()) {
                    // A requested() of zero means no demand, so the message is dropped here rather
                    // than held for later.
                    if (emitter.requested() != 0)
                        emitter.onNext(msg);
                }
            }
        };
        server.registerResponseListenerAndModel(clazz, listener, responseKey);

        emitter.setDisposable(new Disposable() {
            @Override
            public void dispose() {
                // Unregistering is by key only; the listener instance is not passed.
                server.unregisterResponseListener(responseKey);
            }

            @Override
            public boolean isDisposed() {
                return false;
            }
        });
    }
}
