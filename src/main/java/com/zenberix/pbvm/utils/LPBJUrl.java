package com.zenberix.pbvm.utils;

import android.net.Uri;

/**
 * A parsed url; the parts the doc and whiteboard code read.
 */
public class LPBJUrl {
    private final Uri uri;

    private LPBJUrl(Uri uri) {
        this.uri = uri;
    }

    public static LPBJUrl parse(String url) {
        return new LPBJUrl(Uri.parse(url == null ? "" : url));
    }

    /**
     * A path without scheme ("//host/x" or "host/x") is read as an https URL.
     */
    public static LPBJUrl parsePath(String path) {
        if (path.startsWith("//")) {
            return parse("https:" + path);
        }
        if (!path.contains("://")) {
            return parse("https://" + path);
        }
        return parse(path);
    }

    public String getProtocol() {
        return uri.getScheme();
    }

    /**
     * What follows the host: path and query, as written in the url.
     */
    public String getPath() {
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        return uri.getEncodedQuery() == null ? path : path + "?" + uri.getEncodedQuery();
    }

    /**
     * The host, or "" when the url has none.
     */
    public String getHost() {
        String host = uri.getHost();
        return host == null ? "" : host;
    }
}
