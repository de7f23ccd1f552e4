/*
 * Keeps header name and value pairs for a request and builds two default values from the device: a
 * language string from the default locale and an agent string.
 */
package com.valravia.android.zenberix_network.model;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Request headers, in insertion order.
 */
public class OkHeaders {
    private final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    /**
     * Pairs with a null name or value are dropped, and putting an existing name replaces its value
     * but keeps its first position.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void put(OkHeaders headers) {
        if (headers != null) {
            headersMap.putAll(headers.headersMap);
        }
    }

    /**
     * The live map is returned, so changes made through it alter these headers.
     */
    public LinkedHashMap<String, String> getHeadersMap() {
        return headersMap;
    }

    /**
     * The device language, e.g. "zh-CN,zh;q=0.8".
     */
    public static String getAcceptLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language == null || language.isEmpty()) {
            return "";
        }
        if (country == null || country.isEmpty()) {
            return language;
        }
        // Locale en_US gives "en-US,en;q=0.8", while a locale with no country gives only the
        // language, such as "en".
        return language + "-" + country + "," + language + ";q=0.8";
    }

    /**
     * The system http agent, or a plain Android one where none is set.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.isEmpty()) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < agent.length(); i++) {
            char c = agent.charAt(i);
            // Only printable ASCII from 0x20 to 0x7E is kept and every other char becomes '?',
            // because OkHttp refuses control and non-ASCII chars in header values.
            builder.append(c <= '\u001f' || c >= '\u007f' ? '?' : c);
        }
        return builder.toString();
    }
}
