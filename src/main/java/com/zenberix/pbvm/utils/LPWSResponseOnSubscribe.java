/*
 * Bridges LPMockWSServer responses into an RxJava Observable. Subscribing registers a listener for
 * models of clazz under responseKey, every received model is emitted until disposal, and disposing
 * unregisters by that key. There is no back-pressure, so each model is pushed regardless of
 * downstream demand.
 */
package com.zenberix.pbvm.utils;

import com.zenberix.player.playback.mockserver.LPMockWSServer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

/**
 * 接收WS返回的response
 *
 */
public class LPWSResponseOnSubscribe<T> implements ObservableOnSubscribe<T> {
    private LPMockWSServer server;
    private Class<T> clazz;
    private String responseKey;

    public LPWSResponseOnSubscribe(LPMockWSServer server, Class<T> clazz, String responseKey) {
        this.server = server;
        this.clazz = clazz;
        this.responseKey = responseKey;
    }

    @Override
    public void subscribe(final ObservableEmitter<T> emitter) throws Exception {
        LPMockWSServer.OnResponseModelListener<T> responseModelListener = new LPMockWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T model) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(model);
                }
            }
        };
        server.registerResponseListenerAndModel(clazz, responseModelListener, responseKey);

        emitter.setDisposable(new Disposable() {
            @Override
            public void dispose() {
                // Removal goes by responseKey, not by the listener instance.
                server.unregisterResponseListener(responseKey);
            }

            @Override
            public boolean isDisposed() {
                return false;
            }
        });
    }
}
