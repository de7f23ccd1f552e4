package com.baijiahulian.common.networkv2;

/**
 * Result of BJNetCall.executeAsync. Called on the network thread.
 */
public interface BJNetCallback {
    void onFailure(HttpException exception);

    void onResponse(BJResponse response);
}
