/*
 * Plain holder for a URL and its host, an int code set at construction that can be changed later,
 * and a long net point. Fields stay null or 0 until their setters are called.
 */
package com.ixtavan.dov.media;

public class URLInfo {
    private long mNetPoint;
    private String mHost;
    private String mUrl;
    private String mPath;
    private int mCode;

    public URLInfo(int code){
        mCode = code;
    }
    public String getHost() {
        return mHost;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setNetPoint(long netPoint) {
        mNetPoint = netPoint;
    }

    public long getNetPoint() {
        return mNetPoint;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }
}
