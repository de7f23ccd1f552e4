/*
 * Builds and runs a POST request whose data travels in the body: an explicit body, a JSON string,
 * or the form-encoded parameters, chosen by the base class. Unlike the GET variant, _url is used
 * exactly as given. Both execution methods wrap the cached call in an Observable that works on the
 * IO scheduler and emits on the Android main thread.
 */
package com.valravia.android.zenberix_network.request;

import com.valravia.android.zenberix_network.call.ICall;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.model.OkMethod;
import com.valravia.android.zenberix_network.request.base.BodyRequest;
import com.valravia.android.zenberix_network.subscriber.OkObservableOnSubscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * PostRequest 请求类，支持上传 json。
 */
public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(RequestBody requestBody) {
        // The builder is created from the same body that is posted, so its Content-Length header
        // matches what .post(requestBody) sends.
        return generateRequestBuilder(requestBody)
                .url(_url)
                .tag(tag)
                .post(requestBody)
                .build();
    }

    @Override
    public OkMethod getMethod() {
        return OkMethod.POST;
    }

    @Override
    public Disposable execute(OkResSubscribe<T> subscribe) {
        // adpt() caches one call per request object, so running execute twice reuses that call and
        // its cancelled state.
        ICall<T> call = adpt();
        Observable<T> observable = Observable.create(new OkObservableOnSubscribe<>(call))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return observable.subscribeWith(subscribe);
    }

    @Override
    public Observable<T> executeNoSubscribe() {
        // Returns the chain without subscribing; the request runs only when someone subscribes.
        ICall<T> call = adpt();
        Observable<T> observable = Observable.create(new OkObservableOnSubscribe<>(call))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
}
