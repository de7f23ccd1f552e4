// Stand-in for NetEase NIS captcha SDK (com.netease.nis.captcha), not served by Maven Central.
// Callback of a captcha check.
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onReady();

    void onValidate(String result, String validate, String message);

    void onError(int code, String msg);

    void onClose(Captcha.CloseType closeType);
}
