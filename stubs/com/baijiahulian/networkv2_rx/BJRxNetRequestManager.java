// Stand-in for the Rx adapter of the networkv2 library (com.baijiahulian.networkv2_rx), not in the sources: requests
// whose JSON answers come as Observables of a parsed class.
package com.baijiahulian.networkv2_rx;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * BJNetRequestManager whose rx_ calls emit the JSON answer parsed into a class. The deserializer
 * given here parses its own result type (e.g. a result envelope); other classes go through plain
 * Gson. A response that is not 2xx is an HttpException.
 */
public class BJRxNetRequestManager extends BJNetRequestManager {

    private final Gson gson;

    public BJRxNetRequestManager(BJNetworkClient networkClient, JsonDeserializer<?> deserializer) {
        super(networkClient);
        GsonBuilder builder = new GsonBuilder();
        if (deserializer != null) {
            for (Type type : deserializer.getClass().getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == JsonDeserializer.class) {
                    Type target = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (target instanceof ParameterizedType) {
                        target = ((ParameterizedType) target).getRawType();
                    }
                    builder.registerTypeAdapter(target, deserializer);
                }
            }
        }
        gson = builder.create();
    }

    public <T> Observable<T> rx_newGetCall(String url, Map<String, String> headers, Class<T> clazz) {
        return rx_execute(newGetCall(url, headers), clazz);
    }

    public <T> Observable<T> rx_newPostCall(String url, BJRequestBody body, Class<T> clazz) {
        return rx_execute(newPostCall(url, body), clazz);
    }

    public <T> Observable<T> rx_newPostCall(String url, BJRequestBody body, Map<String, String> headers, Class<T> clazz) {
        return rx_execute(newPostCall(url, body, headers), clazz);
    }

    private <T> Observable<T> rx_execute(final BJNetCall call, final Class<T> clazz) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        call.cancel();
                    }
                });
                BJResponse response;
                try {
                    response = call.executeSync(null);
                } catch (Exception e) {
                    if (!emitter.isDisposed()) emitter.onError(new HttpException(e));
                    return;
                }
                if (!response.isSuccessful()) {
                    if (!emitter.isDisposed()) emitter.onError(new HttpException(response));
                    return;
                }
                T result = gson.fromJson(response.getResponseString(), clazz);
                if (emitter.isDisposed()) return;
                if (result == null) {
                    emitter.onError(new HttpException(response.code(), "empty response"));
                    return;
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }
}
