/*
 * Parses a URL string once and splits its query into a map from name to value in the constructor.
 * Pairs are cut at '&' and each pair at its first '='. Both halves are URL-decoded as UTF-8, and
 * getParameters hands out that same map, so a change made by one caller is seen by the next.
 */
package com.baijiahulian.common.tools.url;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed URL and its query parameters (decoded, in their order).
 */
public class BJUrl {
    private final URL url;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    /**
     * Runs only through parse, so url is never null here. An empty query yields an empty map, the
     * same as no query at all.
     */
    private BJUrl(URL url) {
        this.url = url;
        String query = url.getQuery();
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            // "a=1&&b=2" produces an empty middle piece, which is skipped rather than stored under
            // an empty name.
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits the pair, so "x=1=2" gives x → "1=2" and "flag" gives flag
            // → "". A repeated name keeps its first position but takes its last value, so
            // "a=1&b&a=2" gives {a=2, b=""}.
            int index = pair.indexOf('=');
            String name = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            parameters.put(decode(name), decode(value));
        }
    }

    /**
     * Returns null when the text is not an absolute URL.
     */
    public static BJUrl parse(String url) {
        try {
            return new BJUrl(new URL(url));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
