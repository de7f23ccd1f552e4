/*
 * Central singleton that builds, signs, sends and decodes HTTP calls, then reports each result to
 * a listener. initialize must run first: it creates the client with 30-second timeouts, stores the
 * endpoint and ApiSignature, and registers business-error filters. Each request goes through the
 * same steps: buildParams copies the caller's map and adds the common parameters, buildUrl adds
 * the endpoint and the signature, and executeAsync sends it under a tag that cancel uses later.
 * onResponse expects a JSON envelope with code, msg, data and ts. callbackOnBackground decides
 * whether a result reaches the listener directly on the callback thread or through DispatchAsync's
 * runInMain.
 */
package com.baijiahulian.android.base.network;

import android.content.Context;
import android.net.Uri;

import com.baijiahulian.android.base.exceptions.NetworkException;
import com.baijiahulian.android.base.utils.DeployManager;
import com.baijiahulian.android.base.utils.DispatchAsync;
import com.baijiahulian.android.base.utils.Filter;
import com.baijiahulian.android.base.utils.FilterManager;
import com.baijiahulian.android.base.utils.JsonUtils;
import com.baijiahulian.android.base.utils.Utils;
import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 网络请求Manager
 * <p>
 * baseUrl统一管理
 * request回调处理
 */
public class NetworkManager {

    /**
     * Gets one outcome per call: onFailure with a NetworkException, or onSuccess with the decoded
     * data and the envelope's ts. Downloads report a ts of 0, and JSON-null data arrives as null.
     */
    public interface NetworkListener<T> {

        void onFailure(NetworkException e);

        void onSuccess(T object, long ts);

    }

    /**
     * Used by upload and download, which forward each progress report of the transfer as it
     * arrives.
     */
    public interface NetworkProgressListener<T> extends NetworkListener<T> {

        /**
         * Call on http request. it maybe NOT in main thread, depend on {@link #uploadFile} or {@link #downloadFile}
         */
        void onProgress(long progress, long total);

    }

    /**
     * volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile NetworkManager sInstance;

    private BJNetworkClient mNetworkClient;
    private BJNetRequestManager mNetRequestManager;
    private ApiSignature mApiSignature;
    private String mEndPoint;
    private FilterManager<Integer> mErrorCodeFilter = new FilterManager<>();

    public static NetworkManager getInstance() {
        if (sInstance == null) {
            synchronized (NetworkManager.class) {
                if (sInstance == null) {
                    sInstance = new NetworkManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must run before any request, because every request path uses mNetRequestManager and
     * mApiSignature. Logging is on in every deploy mode except Release. A second call replaces the
     * client and request manager, but its filters are added to the ones already in
     * mErrorCodeFilter, so repeated calls accumulate filters.
     */
    public void initialize(Context context, String endPoint, ApiSignature apiSignature, Filter<Integer>... codeFilters) {
        Utils.checkNotNull(apiSignature);
        mNetworkClient = new BJNetworkClient.Builder()
                .setCacheDir(context.getCacheDir())
                .setConnectTimeoutAtSeconds(30)
                .setReadTimeoutAtSeconds(30)
                .setWriteTimeoutAtSeconds(30)
                .setEnableLog(DeployManager.getInstance().getDeployMode() != DeployManager.DeployMode.Release)
                .build();
        mNetRequestManager = new BJNetRequestManager(mNetworkClient);
        mEndPoint = endPoint;
        mApiSignature = apiSignature;
        if (codeFilters != null && codeFilters.length > 0) {
            for (int i = 0; i < codeFilters.length; i++) {
                mErrorCodeFilter.registerFilter(codeFilters[i]);
            }
        }
    }

    /**
     * Returns the same manager that onResponse checks, so filters registered through it apply to
     * later responses.
     */
    public FilterManager<Integer> getErrorCodeFilter() {
        return mErrorCodeFilter;
    }

    public BJNetRequestManager getNetRequestManager() {
        return mNetRequestManager;
    }

    /**
     * Passes the tag given to executeAsync to BJNetRequestManager.cancelCalls; mNetRequestManager
     * exists only after initialize.
     */
    public void cancel(Object tag) {
        mNetRequestManager.cancelCalls(tag);
    }

    //-----------------------------getAsync-------------------------------

    /**
     * simply-net get
     */
    public <T> BJNetCall get(final Object tag, final String url, final Map<String, String> params, final Map<String, String> headers,
                             final Class<T> resultClazz, final NetworkListener<T> listener) {
        // The short overloads pass false, so results are delivered through DispatchAsync's
        // runInMain.
        return get(tag, url, params, headers, resultClazz, listener, false);
    }

    public <T> BJNetCall get(final Object tag, final String url, final Map<String, String> params, final Map<String, String> headers,
                             final Class<T> resultClazz, final NetworkListener<T> listener, final boolean callbackOnBackground) {
        final Map<String, String> _params = buildParams(params);
        final String _url = buildUrl(url, _params, BJNetRequestManager.HttpMethod.GET);
        // For GET the parameters go only into the query string built by buildUrl; the call itself
        // gets just the URL and headers.
        final BJNetCall call = mNetRequestManager.newGetCall(_url, headers);

        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(HttpException exception) {
                NetworkException networkException;

                // A failure with no HTTP response and code -1 (CODE_REQUEST_Exception_Local)
                // counts as local and gets a fixed check-your-connection message. Any other
                // failure wraps the HttpException as it is.
                if (exception.getResponse() == null && exception.getCode() == NetworkConfig.CODE_REQUEST_Exception_Local) {
                    networkException = new NetworkException(exception.getCode(), "请检查网络连接");
                } else {
                    networkException = new NetworkException(exception);
                }
                NetworkManager.this.onResponseFailure(networkException, listener, callbackOnBackground);
            }

            @Override
            public void onResponse(BJResponse response) {
                NetworkManager.this.onResponse(response, resultClazz, listener, callbackOnBackground);
            }
        });

        return call;
    }

    //---------------------------postAsync-----------------------------------

    /**
     * simply-net post
     */
    public <T> BJNetCall post(final Object tag, final String url, final Map<String, String> params, final Map<String, String> headers,
                              final Class<T> resultClazz, final NetworkListener<T> listener) {
        return post(tag, url, params, headers, resultClazz, listener, false);
    }

    public <T> BJNetCall post(final Object tag, final String url, final Map<String, String> params, final Map<String, String> headers,
                              final Class<T> resultClazz, final NetworkListener<T> listener, final boolean callbackOnBackground) {
        final Map<String, String> _params = buildParams(params);
        final String _url = buildUrl(url, _params, BJNetRequestManager.HttpMethod.POST);
        // The body is built after buildUrl because for POST buildUrl puts the signature into
        // _params. Building the body earlier would leave the signature out of the request.
        BJRequestBody requestBody = BJRequestBody.createWithFormEncode(_params);
        final BJNetCall call = mNetRequestManager.newPostCall(_url, requestBody, headers);

        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(HttpException exception) {
                NetworkException networkException;

                if (exception.getResponse() == null && exception.getCode() == NetworkConfig.CODE_REQUEST_Exception_Local) {
                    networkException = new NetworkException(exception.getCode(), "请检查网络连接");
                } else {
                    networkException = new NetworkException(exception);
                }
                NetworkManager.this.onResponseFailure(networkException, listener, callbackOnBackground);
            }

            @Override
            public void onResponse(BJResponse response) {
                NetworkManager.this.onResponse(response, resultClazz, listener, callbackOnBackground);
            }
        });

        return call;
    }

    //--------------------------uploadFile--------------------------------

    /**
     * simply-net 上传文件
     */
    public <T> BJNetCall uploadFile(final Object tag, final String url, final Map<String, String> params, final String fileKey, final File file, final MediaType mediaType,
                                    final Class<T> resultClazz, final NetworkProgressListener<T> listener) {
        return uploadFile(tag, url, params, fileKey, file, mediaType, resultClazz, listener, false);
    }

    public <T> BJNetCall uploadFile(final Object tag, final String url, final Map<String, String> params, final String fileKey, final File file, final MediaType mediaType,
                                    final Class<T> resultClazz, final NetworkProgressListener<T> listener, final boolean callbackOnBackground) {
        final Map<String, String> _params = buildParams(params);
        final String _url = buildUrl(url, _params, BJNetRequestManager.HttpMethod.POST);
        // Built after buildUrl for the same reason as in post, so the signature is among the form
        // fields. Unlike get and post, no headers are passed, and failures are wrapped without the
        // local-network message.
        final BJRequestBody requestBody = BJRequestBody.createWithMultiForm(_params, fileKey, file, mediaType);
        final BJNetCall call = mNetRequestManager.newPostCall(_url, requestBody);

        call.executeAsync(tag, new BJProgressCallback() {
            @Override
            public void onProgress(final long progress, final long total) {
                // Progress can arrive many times per transfer; when callbackOnBackground is false,
                // each report is dispatched separately.
                if (callbackOnBackground) listener.onProgress(progress, total);
                else {
                    DispatchAsync.dispatchAsync(new SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            listener.onProgress(progress, total);
                        }
                    });
                }
            }


            @Override
            public void onFailure(HttpException exception) {
                NetworkException networkException = new NetworkException(exception);
                NetworkManager.this.onResponseFailure(networkException, listener, callbackOnBackground);
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                NetworkManager.this.onResponse(bjResponse, resultClazz, listener, callbackOnBackground);
            }

        });

        return call;
    }

    //---------------------------downloadFile-----------------------------------

    /**
     * simply-net 下载文件
     */
    public BJNetCall downloadFile(final Object tag, final String url, final File dirOrFile, final NetworkProgressListener<File> listener) {
        return downloadFile(tag, url, dirOrFile, listener, false);
    }

    public BJNetCall downloadFile(final Object tag, final String url, final File dirOrFile, final NetworkProgressListener<File> listener, final boolean callbackOnBackground) {
        final Map<String, String> _params = buildParams(null);
        final String _url = buildUrl(url, _params, BJNetRequestManager.HttpMethod.POST);
        final BJNetCall call = mNetRequestManager.newDownloadCall(_url, dirOrFile);

        call.executeAsync(tag, new BJDownloadCallback() {
            @Override
            public void onDownloadFinish(BJResponse bjResponse, final File file) {
                if (callbackOnBackground) {
                    // A finished download reports the File with ts 0, because no JSON envelope is
                    // parsed for it.
                    listener.onSuccess(file, 0);
                } else {
                    DispatchAsync.dispatchAsync(new SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            listener.onSuccess(file, 0);
                        }
                    });
                }
            }

            @Override
            public void onProgress(final long progress, final long total) {
                if (callbackOnBackground) {
                    listener.onProgress(progress, total);
                } else {
                    DispatchAsync.dispatchAsync(new SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            listener.onProgress(progress, total);
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpException exception) {
                NetworkException networkException = new NetworkException(exception);
                NetworkManager.this.onResponseFailure(networkException, listener, callbackOnBackground);
            }
        });

        return call;
    }

    //---------------------------encapsulate method-----------------------------------

    /**
     * 处理公共参数
     */
    protected Map<String, String> buildParams(Map<String, String> params) {
        // Copies into a new map, so the caller's map is not changed by the common parameters or,
        // later, by the signature. Null params give a map that holds only the common parameters.
        Map<String, String> _params = new HashMap<>();
        if (params != null) {
            _params.putAll(params);
        }

        mApiSignature.insertApiCommonParams(_params);
        return _params;
    }

    /**
     * 处理签名
     */
    protected String buildUrl(String url, Map<String, String> params, BJNetRequestManager.HttpMethod method) {
        Utils.checkNotNull(url);
        StringBuilder urlBuilder = new StringBuilder();

        if (!url.startsWith("http")) {
            Utils.checkNotNull(mEndPoint);
            urlBuilder.append(mEndPoint);
        }

        urlBuilder.append(url);

        if (method == BJNetRequestManager.HttpMethod.GET) {
            // Adds '?' only when the URL does not already contain one.
            if (urlBuilder.indexOf("?") == -1) {
                urlBuilder.append("?");
            }

            //警告：这里添加的是签名参数。

            for (String name : params.keySet()) {
                // Pairs are appended in HashMap order, each value URL-encoded and each pair ending
                // with '&'. The signer sees this exact string, as it is sent, and the signature pair
                // follows directly, e.g. "...?a=1&b=x%20y&signature=S".
                String value = params.get(name);
                urlBuilder.append(name)
                        .append("=")
                        .append(Uri.encode(value))
                        .append("&");
            }
        }

        // For GET the signer gets the full URL with every parameter pair; for POST it gets the URL
        // without parameters and relies on the params map.
        final String signature = mApiSignature.signatureApi(urlBuilder.toString(), params);

        if (method == BJNetRequestManager.HttpMethod.GET) {
            urlBuilder.append("signature")
                    .append("=")
                    .append(signature);
        } else {
            // For POST the signature goes into the params map, which the caller turns into the
            // request body afterwards, so the map passed in is changed.
            params.put("signature", signature);
        }
        return urlBuilder.toString();
    }

    /**
     * request失败回调处理
     */
    protected <T> void onResponseFailure(final NetworkException exception, final NetworkListener<T> listener,
                                         boolean callbackOnBackground) {
        // When true, the listener runs on whatever thread delivered the result; otherwise the call
        // is handed to DispatchAsync and runs in its runInMain.
        if (callbackOnBackground)
            listener.onFailure(exception);
        else {
            DispatchAsync.dispatchAsync(new SimpleDispatchRunnable() {
                @Override
                public void runInMain() {
                    listener.onFailure(exception);
                }
            });
        }
    }

    /**
     * 解析数据，request回调处理
     */
    protected <T> void onResponse(BJResponse response, final Class<T> resultClazz, final NetworkListener<T> listener,
                                  boolean callbackOnBackground) {
        // An unsuccessful HTTP response fails with its status code and message; only successful
        // responses are parsed as the JSON envelope.
        if (!response.isSuccessful()) {
            // response fail
            NetworkException exception = new NetworkException(response.code(), response.message());
            onResponseFailure(exception, listener, callbackOnBackground);
        } else {
            // response success
            try {
                String result = response.getResponseString();
                JsonObject jsonObject = JsonUtils.jsonParser.parse(result).getAsJsonObject();

                // The envelope needs an integer code and a string msg. For example,
                // {"code":0,"msg":"ok","data":{...},"ts":123} is a success, and any non-zero code
                // is a business error.
                int code = jsonObject.get("code").getAsInt();
                String msg = jsonObject.get("msg").getAsString();

                if (code != NetworkConfig.CODE_REQUEST_Success) {
                    //handle business error
                    NetworkException exception;
                    // When sendNext returns true for this code, the listener sees code -17
                    // (CODE_REQUEST_Response_interrupt) in place of the server's code; msg is kept
                    // either way.
                    if (mErrorCodeFilter.sendNext(code, msg)) {
                        exception = new NetworkException(NetworkConfig.CODE_REQUEST_Response_interrupt,
                                msg);
                    } else {
                        exception = new NetworkException(code, msg);
                    }
                    onResponseFailure(exception, listener, callbackOnBackground);
                } else {
                    //handle business success
                    try {
                        JsonElement data = jsonObject.get("data");
                        // A missing "ts" key makes this lookup null and throws. A missing "data"
                        // key throws at isJsonNull below. Both are reported through the inner
                        // catch.
                        final long ts = jsonObject.get("ts").getAsLong();

                        // JSON-null data succeeds with a null result, whatever resultClazz is.
                        if (data.isJsonNull()) {
                            if (callbackOnBackground)
                                listener.onSuccess(null, ts);
                            else {
                                DispatchAsync.dispatchAsync(new SimpleDispatchRunnable() {
                                    @Override
                                    public void runInMain() {
                                        listener.onSuccess(null, ts);
                                    }
                                });
                            }
                        } else {
                            Object resultObject;

                            // For String results a primitive is unwrapped, so "data":"abc" gives
                            // abc and "data":5 gives "5". Objects and arrays come back as JSON
                            // text, for example {"a":1}.
                            if (resultClazz == String.class) {
                                if (data.isJsonPrimitive()) {
                                    resultObject = data.getAsString();
                                } else {
                                    resultObject = data.toString();
                                }
                            } else {
                                // Any other class needs data to be a JSON object; an array or a
                                // primitive throws JsonParseException, which the inner catch
                                // reports as a failure.
                                if (data.isJsonObject()) {
                                    data = data.getAsJsonObject();
                                    resultObject = JsonUtils.parseJsonObject(data.getAsJsonObject(), resultClazz);
                                } else {
                                    throw new JsonParseException("expect Model. but result is not jsonobject.");
                                }
                            }

                            if (callbackOnBackground) {
                                listener.onSuccess((T) resultObject, ts);
                            } else {
                                // Copied into a final local because resultObject is assigned in
                                // several branches, and the anonymous runnable can capture only
                                // effectively final variables.
                                final Object model = resultObject;
                                DispatchAsync.dispatchAsync(new SimpleDispatchRunnable() {
                                    @Override
                                    public void runInMain() {
                                        listener.onSuccess((T) model, ts);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Errors while reading data or ts, or while converting data, reach the
                        // listener as a NetworkException that wraps the cause.
                        NetworkException exception = new NetworkException(e);
                        onResponseFailure(exception, listener, callbackOnBackground);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Also a body that is not a JSON object or lacks "code" or "msg".
                NetworkException exception = new NetworkException(e);
                onResponseFailure(exception, listener, callbackOnBackground);
            }
        }
    }

    /**
     * Lets each dispatch above implement only runInMain; runInBackground is left empty.
     */
    private static abstract class SimpleDispatchRunnable implements DispatchAsync.DispatchRunnable {
        @Override
        public void runInBackground() {
        }
    }
}
