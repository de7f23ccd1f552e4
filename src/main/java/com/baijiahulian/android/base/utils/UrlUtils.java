/*
 * Appends query parameters to a URL string and tests whether a URL already has any, using BJUrl to
 * parse it. Failures are logged and never thrown.
 */
package com.baijiahulian.android.base.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.tools.url.BJUrl;

import java.util.Map;

public class UrlUtils {
    private static final String TAG = UrlUtils.class.getSimpleName();

    /**
     * 向Url中添加参数
     *
     * @param url        原始URL
     * @param parameters 新参数列表
     * @return 添加完参数后的结果
     */
    public static String addParamsToUrl(String url, Map<String, String> parameters) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            StringBuilder paramsBuilder = new StringBuilder();
            // Keys and values are joined as-is, without encoding. An empty map leaves the builder
            // empty, so substring(1) throws; the exception is caught and the URL is returned
            // unchanged.
            for (Map.Entry<String, String> kv : parameters.entrySet()) {
                paramsBuilder.append("&").append(kv.getKey()).append("=").append(kv.getValue());
            }
            BJUrl __url = BJUrl.parse(url);
            if (__url == null) {
                url = url + "?" + paramsBuilder.substring(1);
            } else if (__url.getParameters() == null || __url.getParameters().isEmpty()) {
                url = url + "?" + paramsBuilder.substring(1);
            } else {
                url = url.replace("?", "?" + paramsBuilder.substring(1) + "&");
            }
        } catch (Exception e) {
            Log.e(TAG, "add params to url, e:" + e.getLocalizedMessage());
        }
        return url;
    }

    /**
     * 判断url是否包含参数
     *
     * @param url 要判断的url
     * @return 返回判断url是否包含参数的结果
     */
    public static boolean urlHasParams(@NonNull String url) {
        boolean ret = false;
        try {
            BJUrl uri = BJUrl.parse(url);
            // True only when parsing succeeds and yields at least one parameter.
            if (uri != null && uri.getParameters() != null && !uri.getParameters().isEmpty()) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "url has Params, e:" + e.getLocalizedMessage());
        }
        return ret;
    }
}
