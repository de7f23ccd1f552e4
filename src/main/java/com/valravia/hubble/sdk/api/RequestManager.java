package com.valravia.hubble.sdk.api;

import android.content.Context;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetCallbackV2;
import com.valravia.hubble.sdk.instant.InstantMessageWrapper;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.shunt.performance.PApiService;
import com.valravia.hubble.sdk.shunt.performance.PerformanceMsg;
import com.valravia.hubble.sdk.utils.Logger;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;

/**
 * The collector's requests: batches of events, single live-data records, instant events and the
 * time and send-config fetches.
 */
public class RequestManager {
    private static final String TAG = "RequestManager";

    /**
     * Posts the messages as one JSON array of events, oldest first (the list holds the newest at
     * index 0).
     */
    public static BJNetCall sendStatisticsData(List<Message> messages, BJNetCallbackV2 callback) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (message != null) {
                array.put(new InstantMessageWrapper(message).parser2JSONObject());
            }
        }
        Logger.d(TAG, "sendStatisticsData-> " + array.toString());
        return ServerAPI.requestPost(UrlConstants.getHubbleHostUrl(), array.toString(), callback);
    }

    /**
     * Posts performance records to the given address, encrypted as the performance channel sends
     * them.
     */
    public static void sendStatisticsData(String url, List<PerformanceMsg> performanceMessages, BJNetCallbackV2 callback) throws Exception {
        new PApiService().sendStatisticsData(url, performanceMessages, callback);
    }

    /**
     * Posts one live-data record as a form, straight away.
     */
    public static BJNetCall sendLiveDataMsg(HashMap<String, String> params, BJNetCallbackV2 callback) {
        return ServerAPI.requestPostForm(UrlConstants.getLiveDataUrl(), params, callback);
    }

    public static BJNetCall sendInstantMsg(String json, BJNetCallbackV2 callback) {
        return ServerAPI.requestPost(UrlConstants.getInstantUrl(), json, callback);
    }

    public static BJNetCall fetchRemoteTimestamp(Context context, BJNetCallbackV2 callback) {
        return ServerAPI.requestGet(UrlConstants.getTimestampUrl(), callback);
    }

    public static BJNetCall fetchDeviceInfoSendConfig(Context context, BJNetCallbackV2 callback) {
        return ServerAPI.requestGet(UrlConstants.getDeviceInfoSendConfigUrl() + "?package=" + context.getPackageName(), callback);
    }

    public static BJNetCall fetchInstalledSendConfig(Context context, BJNetCallbackV2 callback) {
        return ServerAPI.requestGet(UrlConstants.getInstalledSendConfigUrl() + "?package=" + context.getPackageName(), callback);
    }
}
