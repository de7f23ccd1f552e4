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
     * The host, or "" when the url has none.
     */
    public String getHost() {
        String host = uri.getHost();
        return host == null ? "" : host;
    }
}
