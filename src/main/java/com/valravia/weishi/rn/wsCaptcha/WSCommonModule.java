/*
 * Exposes a React Native module named WSCommonModule whose methods let JavaScript run the captcha,
 * read device identifiers, the app version and launch parameters, and trigger an update check. The
 * constructor creates one WSCaptchaHelper and publishes the React context into RNMessageUtil, so
 * events can be emitted afterwards. The captcha and update calls bind the helper to the current
 * activity and post their work to its UI thread. The other methods answer through the promise, one
 * of them from an asynchronous SDK callback.
 */
package com.valravia.weishi.rn.wsCaptcha;

import android.text.TextUtils;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.listener.OaidCallBackListener;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.livelist.WSMainActivity;
import com.valravia.weishi.rn.RNMessageUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WSCommonModule extends ReactContextBaseJavaModule {

    private WSCaptchaHelper captchaHelper = null;
    ReactApplicationContext reactContext;

    public WSCommonModule(ReactApplicationContext context) {
        super(context);
        captchaHelper = new WSCaptchaHelper();
        reactContext = context;
        // Static assignment: the most recently constructed module's context is the one
        // RNMessageUtil emits on.
        RNMessageUtil.mContext = context;
    }

    @Override
    public String getName() {
        return "WSCommonModule";
    }

    @ReactMethod
    public void getVerifyCode(Promise promise) {

        // 获取验证码
        if (captchaHelper != null && getCurrentActivity() != null) {
            // The helper is rebound to whichever activity is current on each call, before show
            // builds the dialog.
            captchaHelper.init(getCurrentActivity());
            // Showing is posted to the current activity's UI thread; the promise is settled later
            // by the helper's listener.
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (captchaHelper != null) {
                        captchaHelper.show(promise);
                    }
                }
            });
        } else {
            // Without a current activity the promise is rejected at once with code E_NO_ACTIVITY.
            promise.reject("E_NO_ACTIVITY", "No current activity");
        }
    }

    @ReactMethod
    public void getDeviceIDFA(Promise promise) {
        Map<String, String> map = new HashMap<>();
        String imei = HubbleStatisticsSDK.getDeviceId();
        // Example: an unsupported device yields only the imei key, while a supported one yields
        // both imei and oaid.
        map.put("imei", imei);
        // The result is resolved once this callback runs. If the device
        // is unsupported the key is never added.
        HubbleStatisticsSDK.getOaid(new OaidCallBackListener() {
            @Override
            public void oaidBack(boolean isSupport, String oaid) {
                if (isSupport) {
                    map.put("oaid", oaid);
                }
                // The promise is resolved only inside this callback, so it stays pending until
                // getOaid calls back.
                promise.resolve(new JSONObject(map).toString());
            }
        });
    }

    @ReactMethod
    public void getDeviceIdAndAppVersion(Promise promise) {
        Map<String, String> map = new HashMap<>();
        String imei = HubbleStatisticsSDK.getDeviceId();
        // An empty or null id becomes an empty string, so the deviceId key is always present.
        map.put("deviceId", TextUtils.isEmpty(imei) ? "" : imei);
        // Version and build type are fixed strings rather than values read from the package.
        map.put("version", "2.7.1");
        map.put("AppDevelopType", "release");
        promise.resolve(new JSONObject(map).toString());
    }

    @ReactMethod
    public void startUpgrade() {
        // 升级
        if (getCurrentActivity() != null && captchaHelper != null) {
            captchaHelper.init(getCurrentActivity());
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is looked up again when the runnable runs, because it may
                    // differ from the one seen when the work was posted.
                    if (getCurrentActivity() != null) {
                        ((WSMainActivity) getCurrentActivity()).checkUpdate();
                    }
                }
            });
        }
    }

    @ReactMethod
    public void getH5Params(String key, Promise promise) {
        // Resolves with whatever AppConstants returns for the key.
        promise.resolve(AppConstants.getLaunchParams(key));
    }

    @ReactMethod
    public void setH5Params(String key, String value, Promise promise) {
        // setLaunchParams returns a boolean: true resolves with a single space, false rejects with
        // a single-space message.
        if (AppConstants.setLaunchParams(key, value)) {
            promise.resolve(" ");
        } else {
            promise.reject(" ");
        }
    }
}
