/*
 * Lets React Native JavaScript start an Alipay payment: aliPay hands the order string and the
 * current activity to AliPayUtil and answers through a promise.
 */
package com.valravia.weishi.rn.wsPay;

import com.valravia.weishi.rn.RNMessageUtil;
import com.valravia.weishi.utils.AliPayUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class WSPayModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;

    public WSPayModule(ReactApplicationContext reactContext) {
        super(reactContext);//required by React Native
        this.reactContext = reactContext;
        RNMessageUtil.mContext = reactContext;
    }

    //1. 向RN提供一个模块名称：WSPayModule
    @Override
    public String getName() { //RN中通过此方法的返回值使用该模块 即：NativeModules.WSPayModule
        return "WSPayModule";
    }

    //2. 向RN提供一个可被调用的方法：aliPay
    @ReactMethod
    public void aliPay(String message, Promise promise) {
        if (message == null) {
            promise.reject("0", "error");
            return;
        }
        // The promise resolves with "success" as soon as AliPayUtil.pay returns, so it carries no
        // result from that call; only a null message rejects, with code "0".
        AliPayUtil.pay(message, reactContext.getCurrentActivity());
        promise.resolve("success");
    }
}
