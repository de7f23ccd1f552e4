/*
 * Abstracts WeChat login through the open SDK: creating or injecting the IWXAPI, sending the auth
 * request, routing incoming intents to a handler, and passing results and messages to a registered
 * WXRespRouterListener.
 */
package com.valravia.weishi.weixin;

import android.content.Context;
import android.content.Intent;

import com.valravia.weishi.wxLogin.WXRespRouterListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public interface WXOperation {
    void createWXApi(Context context);

    void sendReq();

    void setWXApi(IWXAPI api);

    void handleIntent(Intent intent, IWXAPIEventHandler eventHandler);

    void sendResp(String code, String state);

    void showMessage(String message);

    void setWXRespRouterListener(WXRespRouterListener wxRespRouterListener);
}
