/*
 * Builds and runs a GET request whose parameters go into the URL query rather than a body.
 * generateRequest uses the no-body builder from the base class, which first rebuilds the URL from
 * the base address and the stored parameters. Both execution methods wrap the request's cached
 * call in an Observable that does the network work on the IO scheduler and delivers results on the
 * Android main thread.
 */
package com.valravia.android.zenberix_network.request;

import com.valravia.android.zenberix_network.call.ICall;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.model.OkMethod;
import com.valravia.android.zenberix_network.request.base.NoBodyRequest;
import com.valravia.android.zenberix_network.subscriber.OkObservableOnSubscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * GetRequest 请求类，支持 get 自动连接上传的 key 和 value。
 */
public class GetRequest<T> extends NoBodyRequest<T, GetRequest<T>> implements Serializable {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(RequestBody requestBody) {
        // The requestBody argument is ignored. generateRequestBuilder() runs before .url(_url) is
        // evaluated, and it rewrites _url with the parameters appended, so the builder call must
        // stay first in this chain.
        return generateRequestBuilder()
                .get()
                .url(_url)
                .tag(tag)
                .build();
    }

    @Override
    public OkMethod getMethod() {
        return OkMethod.GET;
    }

    @Override
    public Disposable execute(OkResSubscribe<T> subscribe) {
        // adpt() returns the same call object on every call, so repeated executions of one request
        // share that call and its cancel state.
        ICall<T> call = adpt();
        Observable<T> observable = Observable.create(new OkObservableOnSubscribe<>(call))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return observable.subscribeWith(subscribe);
    }

    @Override
    public Observable<T> executeNoSubscribe() {
        // Same chain as execute, but nothing is sent until the caller subscribes to the returned
        // Observable.
        ICall<T> call = adpt();
        Observable<T> observable = Observable.create(new OkObservableOnSubscribe<>(call))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
}
