/*
 * Holds details of one HTTP connection made for a media request: status code, file size, URL,
 * refusal reason, Referer, request and response Range values and both header blocks. Every value
 * is kept as a string, starts empty rather than null, and passes through its getter and setter
 * without validation or parsing.
 */
package com.ixtavan.dov.media;

public class ConnectInfo {
    //请求的http响应码
    private String mHttpCode = "";
    //媒体文件大小
    private String mFileSize = "";
    //请求的url
    private String mUrl     = "";
    //拒绝请求的原因
    private String mDenyReason = "";
    //http请求中的Referer
    private String mReferer = "";
    //http请求中的range
    private String mReqRange = "";
    //http请求的header
    private String mReqHeader = "";
    //http响应中的range
    private String mResRange = "";
    //响应的头部数据
    private String mResHeader = "";
    /**
     * The response header is stored as one string, so any splitting into individual fields is left
     * to the reader.
     */
    public String getResHeader() {
        return mResHeader;
    }

    public void setResHeader(String mResHeader) {
        this.mResHeader = mResHeader;
    }

    public String getResRange() {
        return mResRange;
    }

    public void setResRange(String mResRange) {
        this.mResRange = mResRange;
    }

    public String getReqHeader() {
        return mReqHeader;
    }

    public void setReqHeader(String mReqHeader) {
        this.mReqHeader = mReqHeader;
    }

    public String getReqRange() {
        return mReqRange;
    }

    public void setReqRange(String mReqRange) {
        this.mReqRange = mReqRange;
    }

    public String getReferer() {
        return mReferer;
    }

    public void setReferer(String mReferer) {
        this.mReferer = mReferer;
    }

    public String getDenyReason() {
        return mDenyReason;
    }

    public void setDenyReason(String mDenyReason) {
        this.mDenyReason = mDenyReason;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * The file size is kept as text, so callers needing a number must parse it themselves.
     */
    public String getFileSize() {
        return mFileSize;
    }

    public void setFileSize(String fileSize) {
        this.mFileSize = fileSize;
    }

    /**
     * The status code is also text, so an unset code reads as an empty string rather than zero.
     */
    public String getHttpCode() {
        return mHttpCode;
    }

    public void setHttpCode(String httpCode) {
        this.mHttpCode = httpCode;
    }
}
