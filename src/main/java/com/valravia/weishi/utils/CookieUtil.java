/*
 * Stores the login cookie as one string under key "COOKIE" in the "APP_LOGIN_COOKIE" preference
 * file; getCookie returns an empty string when nothing has been saved.
 */
package com.valravia.weishi.utils;

import android.content.Context;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;

public class CookieUtil {
    public static void setCookie(Context context, String cookie) {
        SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(context, "APP_LOGIN_COOKIE");
        preferenceUtil.putString("COOKIE", cookie);
    }

    public static String getCookie(Context context) {
        SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(context, "APP_LOGIN_COOKIE");
        return preferenceUtil.getStringValue("COOKIE", "");
    }
}
