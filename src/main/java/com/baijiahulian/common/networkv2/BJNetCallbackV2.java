package com.baijiahulian.common.networkv2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback that also gets the OkHttp call. A failed connection comes as an HttpException with
 * code -1; every HTTP response, successful or not, goes to onResponse.
 */
public abstract class BJNetCallbackV2 implements Callback {

    public abstract void onFailure(Call call, HttpException e);

    public abstract void onResponse(Call call, BJResponse response);

    @Override
    public void onFailure(Call call, IOException e) {
        onFailure(call, new HttpException(e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        onResponse(call, new BJResponse(response));
    }
}
