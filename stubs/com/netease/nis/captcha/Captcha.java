// Stand-in for NetEase NIS captcha SDK (com.netease.nis.captcha), not served by Maven Central.
// The real SDK shows a slide puzzle checked by NetEase's verification servers. There is no such
// service here, so every check ends in onError: nothing is ever verified.
package com.netease.nis.captcha;

public class Captcha {

    public enum CloseType {
        USER_CLOSE, VERIFY_SUCCESS_CLOSE
    }

    public static final int NO_SERVICE = -1;

    private static final Captcha INSTANCE = new Captcha();

    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        CaptchaListener listener = configuration.listener;
        if (listener == null) {
            return;
        }
        listener.onReady();
        listener.onError(NO_SERVICE, "captcha verification service not available");
    }
}
