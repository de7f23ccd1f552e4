package com.ixtavan.dov.vod;

import android.net.Uri;

import java.util.regex.Pattern;

/**
 * One play URL split into scheme, host and the rest, with the lookup state of its host. A URL
 * may carry an ip of its host in an "ip" query parameter; that ip is the last lookup level.
 */
public class UrlInfo {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private final String mUrl;
    private final String mScheme;
    private final String mHost;
    private final String mUrlIp;
    private final HostInfo mHostInfo = new HostInfo(-1, -1);

    public UrlInfo(String url) {
        mUrl = url;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        mScheme = scheme == null ? "" : scheme.toLowerCase();
        mHost = isNetFile() ? uri.getHost() : null;
        String ip = isNetFile() ? uri.getQueryParameter("ip") : null;
        mUrlIp = ip != null && checkIPHost(ip) ? ip : null;
    }

    public HostInfo getHostInfo() {
        return mHostInfo;
    }

    public String getHost() {
        return mHost;
    }

    public String getPath() {
        return mUrl;
    }

    /**
     * Only http and https URLs are fetched over the network; anything else is a local file.
     */
    public boolean isNetFile() {
        return "http".equals(mScheme) || "https".equals(mScheme);
    }

    public boolean isHttps() {
        return "https".equals(mScheme);
    }

    public boolean isIP() {
        return mHost != null && checkIPHost(mHost);
    }

    public boolean hasUrlIp() {
        return mUrlIp != null;
    }

    /**
     * Takes the ip carried by the URL as the host's only address.
     */
    public void setUrlIp() {
        if (mUrlIp != null) {
            mHostInfo.setAddresses(new String[]{mUrlIp});
        }
    }

    /**
     * The URL to open. With withAddress the host is replaced by the host's current address (when
     * one is resolved); forceHttp opens it over http, otherwise a host marked to try https is
     * opened over https.
     */
    public String getUrl(boolean withAddress, boolean forceHttp) {
        if (!isNetFile()) {
            return mUrl;
        }
        String url = mUrl;
        if (withAddress && mHost != null) {
            StringBuilder address = new StringBuilder();
            if (mHostInfo.getCurAddress(address) == 0 && address.length() > 0) {
                int hostStart = url.indexOf(mHost, url.indexOf("://") + 3);
                if (hostStart > 0) {
                    url = url.substring(0, hostStart) + address + url.substring(hostStart + mHost.length());
                }
            }
        }
        int schemeEnd = url.indexOf("://");
        if (forceHttp) {
            url = "http" + url.substring(schemeEnd);
        } else if (mHostInfo.tryedHttps()) {
            url = "https" + url.substring(schemeEnd);
        }
        return url;
    }

    /**
     * Whether host is an ip literal (IPv4, or IPv6 with or without brackets).
     */
    public static boolean checkIPHost(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        if (host.startsWith("[") && host.endsWith("]")) {
            return isIPv6(host.substring(1, host.length() - 1));
        }
        return IPV4.matcher(host).matches() || isIPv6(host);
    }

    public static boolean isIPv6(String host) {
        return host != null && host.indexOf(':') >= 0 && host.matches("^[0-9a-fA-F:.]+(%.+)?$");
    }
}
