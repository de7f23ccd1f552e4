/*
 * Builds flat string-to-string analytics events and hands them to the ITracker injected through
 * TrackerManager. Static factories set the primary, secondary and detail action levels, plus error
 * fields for warnings and errors. Chained with* calls add further fields. track or take calls
 * build, which flattens every field into params, then recycle resets the instance and pushes it
 * onto a free list capped at 20. An instance must therefore not be touched after track or take.
 * of(key) instead hands out named instances that stay cached in sMap until they are recycled. One
 * static switch can block all reporting.
 */
package com.valravia.android.zenberix.common.support.tracker;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 该类用于埋点上报
 */
public class Tracker {

    private static final String PRIMARY_ACTION_PAGE_VIEW = "page_view"; //页面View
    private static final String PRIMARY_ACTION_APP_WARNING = "app_warning"; //warning
    private static final String PRIMARY_ACTION_APP_ERROR = "app_error"; //Error

    private static final String KEY_PRIMARY_ACTION = "primary_action";      //一级业务，例如：page_view
    private static final String KEY_SECONDARY_ACTION = "secondary_action";    //二级业务，例如具体页面名
    private static final String KEY_DETAIL_ACTION = "detail_action";        //详情业务，更精细的信息
    private static final String KEY_ACTION_VALUE = "action_value";
    private static final String KEY_TARGET_ID = "target_id";                //业务相关id
    private static final String KEY_ACTION_DISPLAY = "action_display";      //显示的内容
    private static final String KEY_EXTRA_PARAMS = "extra_params";          //额外参数
    private static final String KEY_TAG = "tag";
    private static final String KEY_ACTION_SOURCE = "action_source";        //数据来源
    private static final String SOURCE_APP = "APP";                         //原生APP
    private static final String SOURCE_LIVE_SDK = "SDK";

    public static final String SOURCE_COCOS = "COCOS";                      //Cocos2dx-js

    public final static String EVENT_ID_COMMON = "6182011583293440";    //埋点事件ID通用
    private static final String EVENT_ID_CRASH = "6245761721591808";    //Crash埋点事件ID

    public static final int CRASH_TYPE_JAVA_CRASH = 0;    //Crash类型，Java层崩溃
    public static final int CRASH_TYPE_JAVA_CATCH = 1;    //Crash类型，Java层catch
    public static final int CRASH_TYPE_NATIVE = 2;    //Crash类型，Native层崩溃
    public static final int CRASH_TYPE_U3D = 3;    //Crash类型，Unity3d
    public static final int CRASH_TYPE_ANR = 4;    //Crash类型，ANR崩溃
    //Cocos2dx-js层Crash
    public static final int CRASH_TYPE_COCOS2DX_JS = 5;
    //Cocos2dx-lua层Crash
    public static final int CRASH_TYPE_COCOS2DX_LUA = 6;


    /**
     * Named instances shared across callers, guarded by synchronizing on the map itself; recycle
     * removes an instance's entry through cacheFlag.
     */
    private static final Map<String, Tracker> sMap = new HashMap<>();
    private String cacheFlag;
    /**
     * Output map filled by build and sent or copied by track and take; cleared on recycle.
     */
    private final Map<String, String> params = new HashMap<>();
    /**
     * Both a freshly created instance and a recycled one report APP, whether or not obtain reused
     * a pooled instance.
     */
    private String actionSource = SOURCE_APP;
    private String primaryAction = "-";
    private String secondaryAction = "-";
    private String detailAction = "-";
    private String actionValue = "";
    private String targetId = "";
    private String actionDisplay = "";
    private String extraParams = "";
    private String tag = "";
    private String errorType;
    private String errorMessage;
    private String errorStack;
    /**
     * -1 marks "not set"; build writes crash_type only for values of 0 or above.
     */
    private int crashType = -1;
    private String eventId = EVENT_ID_COMMON;
    /**
     * Caller's map, kept by reference; build merges it into params and recycle clears it.
     */
    private Map<String, String> mapParams = null;
    /**
     * Holds the values from withString, withInt and the other typed setters, already turned into
     * strings.
     */
    private final Map<String, String> extraMapParams = new HashMap<>();
    private boolean needReport = true;
    private boolean reportPerformance = true;

    /**
     * Head of a singly linked free list chained through next; sPoolSize counts it, and both are
     * changed only under sPoolMutex.
     */
    private static Tracker sPool;
    private static final Object sPoolMutex = new Object();
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 20;

    private static boolean sAllowReportHubble = true;

    private Tracker next;

    /**
     * Seeds the three action keys with "-" so a fresh instance carries them even if a later setter
     * passes an empty value, which put would skip.
     */
    private Tracker() {
        params.put(KEY_PRIMARY_ACTION, primaryAction);
        params.put(KEY_SECONDARY_ACTION, secondaryAction);
        params.put(KEY_DETAIL_ACTION, detailAction);
    }

    public static Tracker p(String primaryAction) {
        return obtain(primaryAction);
    }

    public static Tracker s(String primaryAction, String secondaryAction) {
        return obtain(primaryAction).withSecondaryAction(secondaryAction);
    }

    /**
     * The one-argument form fixes the primary action to page_view.
     */
    public static Tracker s(String secondaryAction) {
        Tracker tracker = obtain(PRIMARY_ACTION_PAGE_VIEW);
        tracker.withSecondaryAction(secondaryAction);
        return tracker;
    }

    /**
     * Primary and secondary stay "-" because both fresh and recycled instances default to that.
     */
    public static Tracker d(String detailAction) {
        Tracker tracker = obtain();
        tracker.withDetailAction(detailAction);
        return tracker;
    }

    public static Tracker d(String tag, String detailAction) {
        Tracker tracker = obtain();
        tracker.tag = tag;
        tracker.withDetailAction(detailAction);
        return tracker;
    }


    /**
     * Layered on w(reason), so detail_action and action_value both hold the reason. Unlike e,
     * error_type is filled only from the cause, not from the message. crash_type is 1 (Java catch)
     * and the common event ID is kept.
     */
    public static Tracker w(String reason, Throwable throwable) {
        Tracker tracker = w(reason);
        if (throwable != null) {
            if (throwable.getCause() != null) {
                tracker.errorType = throwable.getCause().toString();
            }
            tracker.errorMessage = throwable.getMessage();
            tracker.errorStack = Log.getStackTraceString(throwable);
            tracker.crashType = CRASH_TYPE_JAVA_CATCH;
        }
        tracker.withActionValue(reason);

        return tracker;
    }

    public static Tracker w(String reason) {
        Tracker tracker = obtain(PRIMARY_ACTION_APP_WARNING);
        tracker.withDetailAction(reason);
        return tracker;
    }

    /**
     * Example: a RuntimeException("boom") with no cause gives error_type and action_value "boom",
     * crash_type 0 and the crash event ID. A null throwable yields just an app_error primary
     * action under the common ID.
     */
    public static Tracker e(Throwable throwable) {
        Tracker tracker = obtain(PRIMARY_ACTION_APP_ERROR);
        if (throwable != null) {
            if (throwable.getCause() != null) {
                tracker.errorType = throwable.getCause().toString();
            } else {
                tracker.errorType = throwable.getMessage();
            }
            tracker.errorMessage = throwable.getMessage();
            tracker.errorStack = Log.getStackTraceString(throwable);
            tracker.crashType = CRASH_TYPE_JAVA_CRASH;
            tracker.eventId = EVENT_ID_CRASH;
            tracker.withActionValue(tracker.errorType);
        }

        return tracker;
    }

    /**
     * Caller supplies every crash field; the crash event ID is always used and action_value
     * mirrors the type.
     */
    public static Tracker e(String type, String message,
                                    String stack, int crashType) {
        Tracker tracker = obtain(PRIMARY_ACTION_APP_ERROR);
        tracker.errorType = type;
        tracker.errorMessage = message;
        tracker.errorStack = stack;
        tracker.crashType = crashType;
        tracker.eventId = EVENT_ID_CRASH;
        tracker.withActionValue(type);
        return tracker;
    }

    /**
     * Process-wide switch; while false, track only logs an error and returns.
     */
    public static void setIsAllowReportHubble(boolean isAllowReportHubble) {
        sAllowReportHubble = isAllowReportHubble;
    }

    public Tracker withTargetId(String targetId) {
        this.targetId = targetId;
        return this;
    }

    private Tracker withPrimaryAction(String primaryAction) {
        this.primaryAction = primaryAction;
        return this;
    }

    public Tracker withSecondaryAction(String secondaryAction) {
        this.secondaryAction = secondaryAction;
        return this;
    }

    public Tracker withDetailAction(String detailAction) {
        this.detailAction = detailAction;
        return this;
    }

    public Tracker withActionValue(String actionValue) {
        this.actionValue = actionValue;
        return this;
    }

    public Tracker withActionDisplay(String actionDisplay) {
        this.actionDisplay = actionDisplay;
        return this;
    }

    public Tracker withExtraParam(String extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    public Tracker withMap(Map<String, String> mapParams) {
        this.mapParams = mapParams;
        return this;
    }

    /**
     * Typed setters store String.valueOf of the value, e.g. withInt("n", 5) stores "5"; an empty
     * key or value is dropped by put.
     */
    public Tracker withString(String key, String value) {
        return put(key, value, extraMapParams);
    }

    public Tracker withInt(String key, int value) {
        return put(key, String.valueOf(value), extraMapParams);
    }

    public Tracker withDouble(String key, double value) {
        return put(key, String.valueOf(value), extraMapParams);
    }

    public Tracker withFloat(String key, float value) {
        return put(key, String.valueOf(value), extraMapParams);
    }

    public Tracker withLong(String key, long value) {
        return put(key, String.valueOf(value), extraMapParams);
    }

    public Tracker withBoolean(String key, boolean value) {
        return put(key, String.valueOf(value), extraMapParams);
    }


    public Tracker withTag(String tag) {
        this.tag = tag;
        return this;
    }

    public Tracker withActionSource(String actionSource) {
        this.actionSource = actionSource;
        return this;
    }


    /**
     * track still builds and recycles, but skips the hand-off to ITracker.
     */
    public Tracker disableReportHubble() {
        needReport = false;
        return this;
    }

    /**
     * 获取String,String形式参数，Tracker实例自动回收
     *
     * @return map
     */
    public Map<String, String> take() {
        // The result is copied into a new map because recycle clears params; the caller keeps the
        // data and the instance returns to the pool.
        build();

        Map<String, String> map = new HashMap<>();
        copy(params, map);

        recycle();
        return map;
    }

    /**
     * Both the event ID and the performance flag change only when customEventId is non-empty.
     */
    public void track(String customEventId, boolean isPerformance) {
        if (!TextUtils.isEmpty(customEventId)) {
            eventId = customEventId;
            reportPerformance = isPerformance;
        }
        track();
    }


    /**
     * 使用指定的eventId上报埋点数据
     */
    public void track(String customEventId) {
        if (!TextUtils.isEmpty(customEventId)) {
            eventId = customEventId;
            reportPerformance = false;//携带eventId的埋点不上报性能表
        }
        track();
    }

    public void track() {
        // Returns before build and recycle, so this instance keeps its fields and is not put back
        // in the pool.
        if (!sAllowReportHubble) {
            postException("Tracker track error because,report hubble switch is close");
            return;
        }
        build();
        // Only logs; the event is still sent.
        if (TextUtils.isEmpty(primaryAction) && TextUtils.isEmpty(secondaryAction) && TextUtils.isEmpty(detailAction)) {
            postException("Tracker track error because, action is null ");
        }
        if (needReport) {
            // Falls back to the common ID when a caller set an empty one.
            if (TextUtils.isEmpty(eventId)) {
                eventId = EVENT_ID_COMMON;
            }
            if (TrackerManager.getTracker() != null) {
                // The cast holds because params is created as a HashMap; recycle clears this same
                // map right after.
                TrackerManager.getTracker().track(eventId, (HashMap<String, String>) params);
            }
        }
        logcatIfDebug();
        recycle();
    }

    public void trackToBizTable() {
        reportPerformance = false;
        track();
    }


    /**
     * Bypasses both the pool and the named cache.
     */
    public static Tracker create() {
        return new Tracker();
    }

    /**
     * Returns the same instance for a key until it is tracked or taken. An empty or null key
     * throws NullPointerException.
     */
    public static Tracker of(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new NullPointerException("Tracker of error because key is null!!");
        }

        synchronized (sMap) {
            Tracker tracker = sMap.get(key);
            if (tracker == null) {
                tracker = create();
                tracker.cacheFlag = key;
                sMap.put(key, tracker);
            }
            return tracker;
        }
    }

    public static Tracker obtain(String primaryAction) {
        Tracker tracker = obtain();
        tracker.withPrimaryAction(primaryAction);
        return tracker;
    }

    public static Tracker obtainWithDetailAction(String detailAction) {
        Tracker tracker = obtain();
        tracker.withDetailAction(detailAction);
        return tracker;
    }

    /**
     * Pops the list head under the lock; when the pool is empty it creates a new instance outside
     * the lock.
     */
    public static Tracker obtain() {
        synchronized (sPoolMutex) {
            if (sPool != null) {
                Tracker tracker = sPool;
                sPool = sPool.next;
                tracker.next = null;
                sPoolSize--;
                return tracker;
            }
        }
        return create();
    }

    /**
     * Restores every field to its default. Error fields become "" rather than null, which put
     * skips either way. The instance is pushed back only while the pool holds fewer than 20;
     * otherwise it is left for garbage collection.
     */
    private void recycle() {
        if (mapParams != null && !mapParams.isEmpty()) {
            mapParams.clear();
        }

        if (!extraMapParams.isEmpty()) {
            extraMapParams.clear();
        }

        // Named instances leave the cache here, so the next of(key) creates a fresh one.
        if (!TextUtils.isEmpty(cacheFlag)) {
            synchronized (sMap) {
                sMap.remove(cacheFlag);
            }
        }

        extraParams = "";
        actionDisplay = "";
        secondaryAction = "-";
        primaryAction = "-";
        detailAction = "-";
        actionValue = "";
        targetId = "";
        eventId = EVENT_ID_COMMON;
        tag = "";
        errorType = "";
        errorMessage = "";
        errorStack = "";
        crashType = -1;
        actionSource = SOURCE_APP;
        needReport = true;

        reportPerformance = true;

        cacheFlag = "";

        params.clear();

        synchronized (sPoolMutex) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * The caller maps are merged first and the fixed keys after, so non-empty fields win. Example:
     * a map entry tag="x" with withTag("y") ends as "y". With tag left empty, put skips it and "x"
     * stays.
     */
    private void build() {
        if (mapParams != null && !mapParams.isEmpty()) {
            params.putAll(mapParams);
        }

        if (!extraMapParams.isEmpty()) {
            params.putAll(extraMapParams);
        }
        put(KEY_EXTRA_PARAMS, extraParams);
        put(KEY_ACTION_DISPLAY, actionDisplay);
        put(KEY_ACTION_VALUE, actionValue);
        put(KEY_DETAIL_ACTION, detailAction);
        put(KEY_SECONDARY_ACTION, secondaryAction);
        put(KEY_PRIMARY_ACTION, primaryAction);
        put(KEY_TARGET_ID, targetId);
        put(KEY_TAG, tag);
        put(KEY_ACTION_SOURCE, actionSource);

        put("error_type", errorType);
        // crash_type is written only after a factory or e(...) set a non-negative type.
        if (crashType >= 0)
            put("crash_type", String.valueOf(crashType));
        put("error_message", errorMessage);
        put("error_stack", errorStack);
    }

    private Tracker put(String key, String value) {
        return put(key, value, params);
    }

    /**
     * Null maps and empty keys or values are ignored, so unset fields never appear as keys.
     */
    private Tracker put(String key, String value, Map<String, String> map) {
        if (map == null) {
            return this;
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return this;
        }
        map.put(key, value);
        return this;
    }

    /**
     * True only when the primary action is set and both lower levels are still "-".
     */
    private boolean isPrimaryAction() {
        return !"-".equals(params.get(KEY_PRIMARY_ACTION)) && "-".equals(params.get(KEY_SECONDARY_ACTION)) && "-".equals(params.get(KEY_DETAIL_ACTION));
    }

    /**
     * Returns "" for a null map and null when all three action levels are "-"; otherwise the map
     * is serialized as a JSON object.
     */
    private String mapToString(Map<String, String> params) {
        if (params == null) {
            return "";
        }
        if ("-".equals(this.params.get(KEY_PRIMARY_ACTION)) && "-".equals(this.params.get(KEY_SECONDARY_ACTION)) && "-".equals(this.params.get(KEY_DETAIL_ACTION))) {
            return null;
        }
        return new JSONObject(params).toString();
    }

    private void logcatIfDebug() {
    }

    /**
     * Logs at error level under a fixed tag and never throws.
     */
    private void postException(String message) {
        Log.e("Tracker error", message);
    }

    /**
     * Skips null values.
     */
    private void copy(Map<String, String> from, Map<String, String> to) {
        if (from == null || from.isEmpty()) {
            return;
        }

        for (String k : from.keySet()) {
            String v = from.get(k);
            if (v != null) {
                to.put(k, v);
            }
        }
    }
}
