/*
 * Gives subclasses protected wrappers for GET, POST, multipart upload and download. Each wrapper
 * puts the subclass's host() in front of the path and hands the call to the NetworkManager
 * singleton. Every wrapper returns the BJNetCall that NetworkManager creates, so callers can keep
 * it or cancel by tag. Each operation has a second form that takes callbackOnBackground; the
 * shorter form ends in NetworkManager's overload that passes false. Common parameters, signing and
 * response parsing all happen in NetworkManager, so NetworkManager.initialize must run before any
 * wrapper is called.
 */
package com.baijiahulian.android.base.network;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.utils.StringUtils;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;

/**
 * simply-net sdk基本使用
 */
public abstract class BaseApi {

    /**
     * Base URL put in front of every path passed to these wrappers.
     */
    protected abstract String host();

    protected String appendHost(String originUrl) {
        if (!StringUtils.isEmpty(host()))
            return host() + originUrl;
        return originUrl;
    }


    //-----------------------------getAsync-------------------------------

    /**
     * simply-net get
     */
    protected <T> BJNetCall get(final Object tag, final String url, final Map<String, String> headers,
                                final Class<T> resultClazz, final NetworkManager.NetworkListener<T> listener) {
        // Passes null params, so the query string holds only the common parameters from
        // ApiSignature plus the signature; any other query must already be in url.
        return NetworkManager.getInstance().get(tag, appendHost(url), null, headers, resultClazz, listener);
    }

    protected <T> BJNetCall get(final Object tag, final String url, final Map<String, String> headers,
                                final Class<T> resultClazz, final NetworkManager.NetworkListener<T> listener,
                                final boolean callbackOnBackground) {
        return NetworkManager.getInstance().get(tag, appendHost(url), null, headers, resultClazz, listener, callbackOnBackground);
    }

    //---------------------------postAsync-----------------------------------

    /**
     * simply-net post
     */
    protected <T> BJNetCall post(final Object tag, final String url, final Map<String, String> params, final Map<String, String> headers,
                                 final Class<T> resultClazz, final NetworkManager.NetworkListener<T> listener) {
        // params are sent form-encoded, together with the common parameters and the signature that
        // NetworkManager adds to its own copy of the map.
        return NetworkManager.getInstance().post(tag, appendHost(url), params, headers, resultClazz, listener);
    }

    protected <T> BJNetCall post(final Object tag, final String url, final Map<String, String> params, final Map<String, String> headers,
                                 final Class<T> resultClazz, final NetworkManager.NetworkListener<T> listener,
                                 final boolean callbackOnBackground) {
        return NetworkManager.getInstance().post(tag, appendHost(url), params, headers, resultClazz, listener, callbackOnBackground);
    }

    //--------------------------uploadFile--------------------------------

    /**
     * simply-net 上传文件
     */
    protected <T> BJNetCall uploadFile(final Object tag, final String url, final Map<String, String> params, final String fileKey, final File file, final MediaType mediaType,
                                       final Class<T> resultClazz, final NetworkManager.NetworkProgressListener<T> listener) {
        // No headers are taken here; progress reaches listener.onProgress in addition to the final
        // success or failure.
        return NetworkManager.getInstance().uploadFile(tag, appendHost(url), params, fileKey, file, mediaType, resultClazz, listener);
    }

    protected <T> BJNetCall uploadFile(final Object tag, final String url, final Map<String, String> params, final String fileKey, final File file, final MediaType mediaType,
                                       final Class<T> resultClazz, final NetworkManager.NetworkProgressListener<T> listener, final boolean callbackOnBackground) {
        return NetworkManager.getInstance().uploadFile(tag, appendHost(url), params, fileKey, file, mediaType, resultClazz, listener, callbackOnBackground);
    }


    //---------------------------downloadFile-----------------------------------

    /**
     * simply-net 下载文件
     */
    protected BJNetCall downloadFile(final Object tag, final String url, final File dirOrFile,
                                     final NetworkManager.NetworkProgressListener<File> listener) {
        // dirOrFile is passed on as the download target; on success the listener gets the
        // resulting File and a ts of 0.
        return NetworkManager.getInstance().downloadFile(tag, appendHost(url), dirOrFile, listener);
    }

    protected BJNetCall downloadFile(final Object tag, final String url, final File dirOrFile,
                                     final NetworkManager.NetworkProgressListener<File> listener,
                                     final boolean callbackOnBackground) {
        return NetworkManager.getInstance().downloadFile(tag, appendHost(url), dirOrFile, listener, callbackOnBackground);
    }

}
