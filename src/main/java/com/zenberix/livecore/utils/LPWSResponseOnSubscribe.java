/*
 * Turns responses for one key from LPWSServer into an Observable. Each subscription registers its
 * own listener for the key and the model class. Every response is forwarded while the emitter is
 * live, with no demand check, and disposing unregisters by responseKey alone.
 */
package com.zenberix.livecore.utils;

import com.zenberix.livecore.network.LPWSServer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

/**
 * 监听WS服务器的响应事件
 *
 */

public class LPWSResponseOnSubscribe<T> implements ObservableOnSubscribe<T> {

    private LPWSServer server;
    private Class<T> clazz;
    private String responseKey;

    public LPWSResponseOnSubscribe(LPWSServer server,
                                   Class<T> clazz,
                                   String responseKey) {
        this.server = server;
        this.clazz = clazz;
        this.responseKey = responseKey;
    }

    @Override
    public void subscribe(final ObservableEmitter<T> emitter) throws Exception {
        final LPWSServer.OnResponseModelListener<T> listener = new LPWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T msg) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(msg);
                }
            }
        };
        server.registerResponseListenerAndModel(clazz, listener, responseKey);

        emitter.setDisposable(new Disposable() {
            @Override
            public void dispose() {
            //注销该响应监听
                server.unregisterResponseListener(responseKey);
            }

            @Override
            public boolean isDisposed() {
                return false;
            }
        });
    }
}
