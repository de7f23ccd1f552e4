/*
 * Shows the NetEase captcha dialog for an activity and settles one React Native promise with the
 * outcome. init stores the activity; show then keeps the promise and builds a configuration from
 * the fixed fields before starting validation. The listener resolves with a JSON string of result,
 * validate and message when validate is non-empty. It rejects on an empty validate, on an error,
 * or when the dialog closes. Each settling path clears the stored promise, so a later callback
 * does not settle it again.
 */
package com.valravia.weishi.rn.wsCaptcha;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 验证码的回复类
 */
public class WSCaptchaHelper {

    /**
     * Activity used to build the dialog and toasts; init must set it before show runs.
     */
    private Activity mContext = null;
    private float dimAmount = 0.5f;
    private boolean isTouchOutsideDisappear = false;
    private CaptchaConfiguration.LangType langType = CaptchaConfiguration.LangType.LANG_ZH_CN;
    private JSONObject jsonObject;
    private String traditionalCaptchaId = "YOUR_CAPTCHA_ID";
    /**
     * Promise of the pending show call, null when none is outstanding; the settling callbacks
     * check it first.
     */
    private Promise promise;

    public void init(final Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * Calling show again before the previous promise settles replaces it, and the earlier promise
     * is then never settled by this helper.
     */
    public void show(Promise promise) {
        this.promise = promise;
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId(traditionalCaptchaId)
                .listener(captchaListener)
                .languageType(langType)
                //背景灰度, 0-1, 0为无灰度, 1为完全灰度 (可选)
                .backgroundDimAmount(dimAmount)
                //点击灰色区域是否消失,默认不消失 (可选)
                .touchOutsideDisappear(isTouchOutsideDisappear)
                .build(mContext);
        // validate starts the check; the outcome arrives later through captchaListener.
        Captcha.getInstance().init(configuration).validate();
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    /**
     * 总标志位,判断是否认证成功
     */
    private boolean isCaptchaSuccess;

    private CaptchaListener captchaListener = new CaptchaListener() {
        @Override
        public void onValidate(String result, String validate, String message) {
            if (promise == null) {
                return;
            }
            // A non-empty validate token counts as success; an empty or null one means failure.
            if (!TextUtils.isEmpty(validate)) {
                isCaptchaSuccess = true;
                Map<String, String> params = new HashMap<>();
                params.put("result", result);
                params.put("validate", validate);
                params.put("message", message);
                // Example: result, validate and message values become a JSON object string with
                // those three keys, in no fixed key order.
                jsonObject = new JSONObject(params);
                promise.resolve(jsonObject.toString());

            } else {
                isCaptchaSuccess = false;
                promise.reject("");
            }
            // Clearing here means a later onClose cannot reject a promise already settled by this
            // callback.
            promise = null;
        }

        // Closing the dialog rejects the promise if it has not settled yet.
        @Override
        public void onClose(Captcha.CloseType closeType) {
            if (promise != null) {
                promise.reject("");
                promise = null;
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            Log.e("Captcha", "验证出错，错误码:" + errorCode + " 错误信息:" + msg);
            // Errors reject the pending promise with an empty message; the details go only to the
            // log.
            isCaptchaSuccess = false;
            if (promise != null) {
                promise.reject("");
                promise = null;
            }
        }

        @Override
        public void onReady() {
        }

    };

}
