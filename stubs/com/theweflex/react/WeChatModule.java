// Stand-in for react-native-wechat's com.theweflex.react.WeChatModule (not served), over the served WeChat open SDK:
// JavaScript registers the app id; intents coming back from WeChat (handleIntent) go to the registered API, and
// each response is emitted to JavaScript as a "WeChat_Resp" event with its type, errCode and errStr as JSON.
package com.theweflex.react;

import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WeChatModule extends ReactContextBaseJavaModule implements IWXAPIEventHandler {
    private static final List<WeChatModule> modules = new ArrayList<>();

    private IWXAPI api;

    public WeChatModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "RCTWeChat";
    }

    @Override
    public void initialize() {
        modules.add(this);
    }

    @Override
    public void invalidate() {
        modules.remove(this);
    }

    @ReactMethod
    public void registerApp(String appid, Promise promise) {
        api = WXAPIFactory.createWXAPI(getReactApplicationContext(), appid, true);
        promise.resolve(api.registerApp(appid));
    }

    public static void handleIntent(Intent intent) {
        for (WeChatModule module : new ArrayList<>(modules)) {
            if (module.api != null) {
                module.api.handleIntent(intent, module);
            }
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", baseResp.getType());
            event.put("errCode", baseResp.errCode);
            event.put("errStr", baseResp.errStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("WeChat_Resp", event.toString());
    }
}
