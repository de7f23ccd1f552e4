/*
 * Static helpers for building requests: copying headers onto an OkHttp builder, appending
 * url-encoded query parameters and running code on the main thread.
 */
package com.valravia.android.zenberix_network.utils;

import android.os.Looper;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.model.OkHeaders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Request;

public class OkUtils {

    public static Request.Builder appendHeaders(Request.Builder builder, OkHeaders headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.getHeadersMap().entrySet()) {
                // header replaces any value already set under that name, so these headers win over
                // earlier ones.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    /**
     * Appends the params to the url's query, url-encoded.
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // This picks the joiner: "a" becomes "a?", "a?x=1" gets "&", and a url already ending in
        // "?" or "&" gets nothing.
        builder.append(url.indexOf('?') >= 0 ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?");
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            // UTF-8 form encoding turns a space into "+", so {"k":"v w"} on "a" yields "a?k=v+w",
            // and a null key or value becomes empty.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main looper the runnable runs at once; otherwise it is posted through OkCore's
        // handler and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            OkCore.getInstance().getHandler().post(runnable);
        }
    }
}
