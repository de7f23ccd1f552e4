/*
 * Bridges responses from LPMockWSServer into an RxJava Flowable. Subscribing registers a listener
 * for models of clazz under responseKey, each model the listener receives is emitted, and
 * disposing unregisters by that same key. Models that arrive after cancellation, or while the
 * subscriber has no outstanding request, are dropped rather than buffered.
 */
package com.zenberix.pbvm.utils;

import com.zenberix.player.playback.mockserver.LPMockWSServer;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;

/**
 * 接收WS返回的response
 *
 */
public class LPWSResponseBackPressureOnSubscribe<T> implements FlowableOnSubscribe<T> {
    private LPMockWSServer server;
    private Class<T> clazz;
    private String responseKey;
    public LPWSResponseBackPressureOnSubscribe(LPMockWSServer server, Class<T> clazz, String responseKey) {
        this.server = server;
        this.clazz = clazz;
        this.responseKey = responseKey;
    }

    @Override
    public void subscribe(final FlowableEmitter<T> emitter) throws Exception {
        LPMockWSServer.OnResponseModelListener<T> responseModelListener = new LPMockWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T model) {
                // A requested() value of 0 means downstream has asked for nothing more, so the
                // model is discarded. For example, after request(1) and one delivered item, the
                // next model is dropped.
                if (!emitter.isCancelled()&& emitter.requested()!=0) {
                    emitter.onNext(model);
                }
            }
        };
        server.registerResponseListenerAndModel(clazz, responseModelListener, responseKey);

        emitter.setDisposable(new Disposable() {
            @Override
            public void dispose() {
                server.unregisterResponseListener(responseKey);
            }

            @Override
            public boolean isDisposed() {
                return false;
            }
        });
    }
}
