/*
 * Sends the SDK's HTTP requests through one lazily built BJNetRequestManager whose client has
 * 30-second connect, read and write timeouts. Each public method builds a call from that shared
 * manager, starts it asynchronously under TAG and returns the call at once, while the outcome
 * reaches the caller through the callback.
 */
package com.valravia.hubble.sdk.api;

import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetCallbackV2;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;

import java.io.File;
import java.util.Map;

/**
 * The SDK's HTTP calls, all asynchronous through one shared client.
 */
public class ServerAPI {
    private static final String TAG = "HubbleServerAPI";
    /**
     * Null until the first request; volatile so a thread that skips the lock still sees a fully
     * built manager and not a half-published reference.
     */
    private static volatile BJNetRequestManager sRequestManager;

    /**
     * Double-checked locking: the outer check skips the lock once the manager exists, and the
     * inner check stops two threads that both saw null from each building a client.
     */
    private static BJNetRequestManager getRequestManager() {
        if (sRequestManager == null) {
            synchronized (ServerAPI.class) {
                if (sRequestManager == null) {
                    BJNetworkClient client = new BJNetworkClient.Builder()
                            .setConnectTimeoutAtSeconds(30)
                            .setReadTimeoutAtSeconds(30)
                            .setWriteTimeoutAtSeconds(30)
                            .build();
                    sRequestManager = new BJNetRequestManager(client);
                }
            }
        }
        return sRequestManager;
    }

    /**
     * Posts a JSON body.
     */
    public static BJNetCall requestPost(String url, String json, BJNetCallbackV2 callback) {
        BJNetCall call = getRequestManager().newPostCall(url, BJRequestBody.createWithJson(json));
        // Starts the request and returns at once; success or failure is reported only through the
        // callback.
        call.executeAsync(TAG, callback);
        return call;
    }

    public static BJNetCall requestPostForm(String url, Map<String, String> params, BJNetCallbackV2 callback) {
        BJNetCall call = getRequestManager().newPostCall(url, BJRequestBody.createWithFormEncode(params));
        call.executeAsync(TAG, callback);
        return call;
    }

    public static BJNetCall requestGet(String url, BJNetCallbackV2 callback) {
        BJNetCall call = getRequestManager().newGetCall(url);
        call.executeAsync(TAG, callback);
        return call;
    }

    /**
     * Writes the response body into the given file through the same shared client and reports to
     * the download callback.
     */
    public static BJNetCall download(String url, File file, BJDownloadCallback callback) {
        BJNetCall call = getRequestManager().newDownloadCall(url, file);
        call.executeAsync(TAG, callback);
        return call;
    }
}
