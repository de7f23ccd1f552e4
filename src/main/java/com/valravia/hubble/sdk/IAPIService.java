package com.valravia.hubble.sdk;

import com.baijiahulian.common.networkv2.BJResponse;

import java.util.List;

import okhttp3.Call;

/**
 * Uploads a batch of one channel's records to that channel's address.
 */
public interface IAPIService<T> {

    String getApi();

    void request(List<T> messages, IAPICallback callback);

    interface IAPICallback {
        void onSuccess(Call call, BJResponse response);

        void onFailure();
    }
}
