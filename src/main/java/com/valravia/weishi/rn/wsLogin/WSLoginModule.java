/*
 * Exposes login-related native calls to React Native JavaScript under the name returned by
 * getName. JS calls signIn to open the native login screen, setSignInToNative to push the
 * signed-in user id into the shared AppConstants.userId, and signOut to blank the cookie. The
 * static sendEvent is how native code pushes string events back to JS.
 */
package com.valravia.weishi.rn.wsLogin;

import android.content.Intent;

import com.valravia.weishi.AppConstants;
import com.valravia.weishi.rn.RNMessageUtil;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.wxLogin.WeiShiLoginActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class WSLoginModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;

    public WSLoginModule(ReactApplicationContext reactContext) {
        super(reactContext);//required by React Native
        this.reactContext = reactContext;
        // This static slot is also written by WSPayModule, so it holds the context of whichever
        // module was constructed last.
        RNMessageUtil.mContext = reactContext;
    }

    //1. 向RN提供一个模块名称：WSLoginModule
    @Override
    public String getName() { //RN中通过此方法的返回值使用该模块 即：NativeModules.WSLoginModule
        return "WSLoginModule";
    }

    //2. 向RN提供一个可被调用的方法：exitApp
    @ReactMethod
    public void exitApp() {
        // Ends this process at once, so no activity finish or lifecycle callbacks run first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @ReactMethod
    public void signIn() {
        // getCurrentActivity is read again at each use, which is why the null check is repeated
        // before startActivity.
        if (this.getCurrentActivity() != null && !this.getCurrentActivity().isFinishing()) {
            Intent intent = new Intent(this.getCurrentActivity(), WeiShiLoginActivity.class);
            if (this.getCurrentActivity() != null) {
                this.getCurrentActivity().startActivity(intent);
            }
        }
    }

    public static void sendEvent(ReactContext reactContext, String eventName, String params) {
        // JS receives params as a plain string and must listen for eventName on the device event
        // emitter.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    @ReactMethod
    public void signOut() {
        CookieUtil.setCookie(reactContext, "");
    }

    @ReactMethod
    public void setSignInToNative(String message) {
        JsonObject jsonObject = parseJson(message);
        // Expects a JSON object with a string userId; signOut does not reset this value.
        AppConstants.userId = jsonObject.get("userId").getAsString();
    }

    private JsonObject parseJson(String message) {
        JsonElement jsonElement = new JsonParser().parse(message);
        if (jsonElement != null) {
            return jsonElement.getAsJsonObject();
        }
        return null;

    }
}
