/*
 * Feeds crash data into the Hubble statistics pipeline. Bugly calls onCrashHandleStart, which
 * turns the crash into a flat string map and passes it to sendCrashEvent. The static report
 * methods send the app's own caught errors down the same path. sendCrashEvent wraps each map in a
 * single PerformanceMsg whose custom param is the map as JSON, posts it to the shunt host and only
 * logs the outcome. The map given to sendCrashEvent is changed in place when event_id is added, so
 * the map onCrashHandleStart returns also carries event_id.
 */
package com.valravia.hubble.sdk.utils;

import android.content.Context;

import com.baijiahulian.common.networkv2.BJNetCallbackV2;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.shunt.performance.PerformanceMsg;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class CrashHandler extends CrashReport.CrashHandleCallback {

    private static final String TAG = "CrashHandler";

    /**
     * The context argument is neither stored nor used, so construction has no side effects.
     */
    public CrashHandler(Context context) {

    }

    /**
     * Synchronized, so concurrent crash callbacks on this handler build and send their maps one at
     * a time.
     */
    @Override
    public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
        //处理数据，提交到Hubble
        final Map<String, String> crash = createCrashMsg(crashType, errorType, errorMessage, errorStack);
        CrashHandler.sendCrashEvent(crash);
        Logger.d(TAG, "crash : " + crash.toString());
        return crash;
    }

    /**
     * Uses the same keys as report, minus errorIdx. errorTime is epoch milliseconds taken when the
     * map is built.
     */
    private Map<String, String> createCrashMsg(int crashType, String errorType, String errorMessage, String errorStack) {
        Map<String, String> crash = new HashMap<>();
        crash.put("crashType", String.valueOf(crashType));
        crash.put("errorType", errorType);
        crash.put("errorMessage", errorMessage);
        crash.put("errorStack", errorStack);
        crash.put("errorTime", String.valueOf(System.currentTimeMillis()));
        return crash;
    }

    /**
     * 自定义错误上报
     */
    public static void report(String message, Throwable throwable) {
        // Delegates with an empty idx, so errorIdx is stored as an empty string.
        report(message, "", throwable);
    }

    /**
     * Always tags the entry as crashType 1 with errorType "crashedException", unlike Bugly
     * crashes, which carry their own type.
     */
    public static void report(String message, String idx, Throwable throwable) {
        Map<String, String> crash = new HashMap<>();
        crash.put("crashType", String.valueOf(1));
        crash.put("errorType", "crashedException");
        crash.put("errorMessage", message);
        // String.valueOf turns a null idx into the text "null" rather than a null value.
        crash.put("errorIdx", String.valueOf(idx));
        crash.put("errorTime", String.valueOf(System.currentTimeMillis()));
        // With a null throwable no errorStack key is written at all.
        if (throwable != null) {
            StackTraceElement[] trace = throwable.getStackTrace();
            StringBuilder stackTrace = new StringBuilder();
            if (trace != null) {
                for (StackTraceElement element : trace) {
                    // A ';' follows every frame, so two frames give "a;b;". A null frame adds an
                    // empty entry, which shows up as a lone ';'.
                    stackTrace.append(element != null ? element.toString() : "").append(";");
                }
            }
            crash.put("errorStack", stackTrace.toString());
        }
        sendCrashEvent(crash);
    }

    /**
     * Bugly crash数据发送到Hubble
     */
    public static void sendCrashEvent(final Map<String, String> crash) {
        final List<PerformanceMsg> performanceMsgs = new ArrayList<>();
        // The fixed event_id is written into the caller's map before it is serialized.
        crash.put("event_id", "6930859397048320");
        PerformanceMsg performanceMsg = new PerformanceMsg();
        // Each crash message uses the CLICK event type and the app info registered under
        // "default_tag".
        performanceMsg.setEventType(EventType.CLICK.getType());
        performanceMsg.setAppInfo(HubbleStatisticsSDK.getAppInfo("default_tag"));
        performanceMsg.setTime(System.currentTimeMillis());
        // The whole map, including event_id, becomes one JSON string in the custom param.
        performanceMsg.setCustomParam(GsonUtil.getGson().toJson(crash));
        performanceMsgs.add(performanceMsg);

        Logger.d(TAG, "start crash report : " + crash.toString());
        // Any exception while building or queuing the request is caught and printed, so a report
        // never throws back into the crash callback or the caller.
        try {
            RequestManager.sendStatisticsData(UrlConstants.getHubbleShuntHostUrl(), performanceMsgs, new BJNetCallbackV2() {
                @Override
                public void onFailure(Call call, HttpException e) {
                    Logger.d(TAG, "crash report error");
                }

                @Override
                public void onResponse(Call call, BJResponse bjResponse) {
                    Logger.d(TAG, "crash report success： " + crash.toString());
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
