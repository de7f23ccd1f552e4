/*
 * Wraps the WeChat open SDK for login as one process-wide instance that holds a static IWXAPI.
 * createWXApi or setWXApi must run before sendReq or handleIntent, since both use iwxapi directly.
 * sendReq checks that WeChat is installed and supports the call, then sends a userinfo auth
 * request tagged with a fresh random state. sendResp forwards the returned code to the listener
 * only when its state matches that pending value.
 */
package com.valravia.weishi.weixin;

import android.content.Context;
import android.content.Intent;

import com.valravia.weishi.AppConstants;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.wxLogin.WXRespRouterListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

public class WXOperationImpl implements WXOperation {

    private static IWXAPI iwxapi;

    private static final WXOperation wxOperation = new WXOperationImpl();

    private WXRespRouterListener respRouterListener;

    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    private volatile String pendingState;

    public static WXOperation getInstance() {
        return wxOperation;
    }

    @Override
    public void createWXApi(Context context) {
        // Both this call and registerApp pick the test id for the Test deploy type and the product
        // id otherwise; the second line writes the same condition negated.
        iwxapi = WXAPIFactory.createWXAPI(context,
                DeployUtil.getDeployType().equals(AppConstants.DeployType.Test) ? "WX_APP_ID_TEST" : "WX_APP_ID_PRODUCT", false);
        iwxapi.registerApp(!DeployUtil.getDeployType().equals(AppConstants.DeployType.Test) ? "WX_APP_ID_PRODUCT" : "WX_APP_ID_TEST");
    }

    @Override
    public void sendReq() {
        // The listener must already be set, because both early exits call it without a null check.
        if (!iwxapi.isWXAppInstalled()) {
            respRouterListener.showWXLoginRespMessage("微信未安装");
            return;
        }

        if (iwxapi.getWXAppSupportAPI() < 0x22000001) {
            respRouterListener.showWXLoginRespMessage("所安装微信不支持该操作");
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = newState();
        // Saved so sendResp accepts only the response to this request; a later sendReq overwrites
        // it, so only the newest request's state is accepted.
        pendingState = req.state;

        iwxapi.sendReq(req);
    }

    /**
     * Turns 16 random bytes into 32 lowercase hex characters. The mask b & 0xff makes each signed
     * byte 0..255, so byte -1 becomes "ff" and byte 10 becomes "0a", always two characters each.
     */
    private static String newState() {
        byte[] bytes = new byte[16];
        STATE_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public void setWXApi(IWXAPI api) {
        iwxapi = api;
    }

    @Override
    public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        iwxapi.handleIntent(intent, eventHandler);
    }

    @Override
    public void sendResp(String code, String state) {
        String expected = pendingState;
        // Drops a response when no request is pending, when the state is null, or when the state
        // differs. Clearing pendingState afterwards makes acceptance one-shot, so a repeat with
        // the same state is ignored.
        if (expected == null || state == null || !expected.equals(state)) {
            return;
        }
        pendingState = null;
        if (respRouterListener != null) {
            respRouterListener.wxLoginResult(code, state);
        }
    }

    @Override
    public void showMessage(String message) {
        if (respRouterListener != null) {
            respRouterListener.showWXLoginRespMessage(message);
        }
    }

    @Override
    public void setWXRespRouterListener(WXRespRouterListener wxRespRouterListener) {
        respRouterListener = wxRespRouterListener;
    }

}
