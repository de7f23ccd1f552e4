package com.zenberix.livecore.utils;

import android.net.Uri;

/**
 * The parts of a URL the live core reads (host, path, query).
 */
public class LPBJUrl {
    private final Uri uri;

    private LPBJUrl(Uri uri) {
        this.uri = uri;
    }

    public static LPBJUrl parse(String url) {
        return new LPBJUrl(Uri.parse(url));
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

    public String getHost() {
        return uri.getHost() == null ? "" : uri.getHost();
    }

    public String getPath() {
        return uri.getPath();
    }

    public String getScheme() {
        return uri.getScheme();
    }

    public String getParameter(String name) {
        return uri.getQueryParameter(name);
    }
}
