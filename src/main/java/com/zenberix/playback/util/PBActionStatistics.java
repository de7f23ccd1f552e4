/*
 * Builds and sends playback analytics events through HubbleStatisticsSDK. initDataSource must run
 * first: it fills one map of common report fields and one of common click fields from a
 * CustomParams. Each info_type report copies the common report fields into a shared scratch map,
 * adds its own keys, and sends that map. The click reports send the common click fields plus an
 * event id. release empties every map, and after that the info_type reports send nothing until
 * initDataSource runs again.
 */
package com.zenberix.playback.util;

import android.content.Context;
import android.os.Build;

import com.valravia.android.bjlog.BJLog;
import com.valravia.android.zenberix_network.utils.GsonUtil;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.util.Utils;

import java.util.Date;
import java.util.HashMap;

public class PBActionStatistics {

    /**
     * Common fields for the info_type reports, rebuilt by initBaseReportData; when it is empty
     * those reports return without sending.
     */
    private HashMap<String, String> baseParams;
    /**
     * Common fields for onClickReport and onClickReportParams; initBaseClickReportData writes into
     * it without clearing it first.
     */
    private HashMap<String, String> baseClickParams;
    /**
     * Scratch map that every info_type report rebuilds from baseParams and then sends.
     */
    private HashMap<String, String> reportParams;
    /**
     * Written only by onEvent and release; nothing in this class reads it.
     */
    private HashMap<String, String> extraParams;

    /**
     * Lazy holder: the JVM runs this initializer once, when getInstance first touches Holder.
     */
    private static class Holder{
        public static PBActionStatistics INSTANCE = new PBActionStatistics();
    }

    private PBActionStatistics() {
        baseParams = new HashMap<>();
        baseClickParams = new HashMap<>();
        reportParams = new HashMap<>();
        extraParams = new HashMap<>();
    }

    public static PBActionStatistics getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * With a null argument nothing is filled, so a later report sees an empty baseParams and
     * returns early.
     */
    public void initDataSource(Context context, CustomParams customParams) {
        if (context == null || customParams == null) {
            return;
        }
        initBaseReportData(context, customParams);
        initBaseClickReportData(context, customParams);
    }

    /**
     * 初始化公共统计参数
     * @param context
     * @param params
     */
    private void initBaseReportData(Context context, CustomParams params) {
        // Cleared so that keys from a previous data source do not survive; for example, a stale
        // room_number is removed.
        baseParams.clear();
        /** 课程ID*/
        if (params.isVideoClass) {
            baseParams.put("class_id", "0");
        } else {
            // class_id falls back to "0" when the lesson is a video class or has no entityNumber.
            baseParams.put("class_id", params.entityNumber == null ? "0" : params.entityNumber);
        }
        /** 课节ID*/
        baseParams.put("lesson_id", params.lessonId);
        // entityType must be non-null, because equals is called on it. For PLAY_BACK ("1"),
        // room_number is empty and fid is entityNumber. For any other type, fid is videoId and
        // room_number is entityNumber.
        if (!params.entityType.equals(PBConstants.EntityType.PLAY_BACK)) {
            /** 大房间ID*/
            baseParams.put("fid", params.videoId);
            /** 小房间ID*/
            baseParams.put("room_number", params.entityNumber);
        } else {
            baseParams.put("room_number", "");
            baseParams.put("fid", params.entityNumber);
        }
        // Runs after the branch above, so in offline mode fid is videoId whatever the entity type.
        if (params.isOffline) {
            /** 大房间ID*/
            baseParams.put("fid", params.videoId);
        }
        /** 用户ID*/
        baseParams.put("user_number", params.userNumber);
        /** 端 app*/
        baseParams.put("client_type", "4");
        /** 场景 hls回放*/
        baseParams.put("type", params.entityType.equals(PBConstants.EntityType.PLAY_BACK) ? "2" : "3");
        /** 当前时间毫秒*/
        baseParams.put("time", String.valueOf(new Date().getTime()));
        /** app版本名*/
        baseParams.put("app_version", Utils.getAppVersion(context));
        /** SDK版本0.0.8*/
        baseParams.put("live_sdk_version", "0.0.8");
        /** 租户ID */
        baseParams.put("partner_id", params.partnerId);
        /** 设备id*/
        baseParams.put("device_id", getDid());
    }

    /**
     * 初始化公共点击参数
     * @param context
     * @param params
     */
    private void initBaseClickReportData(Context context, CustomParams params) {
        /** 课程ID*/
        if (params.isVideoClass) {
            // Same class_id rule as the common report fields. There is no clear here, so keys such
            // as event_id left by onClickReport stay until they are overwritten or release runs.
            baseClickParams.put("class_id", "0");
        } else {
            baseClickParams.put("class_id", params.entityNumber == null ? "0" : params.entityNumber);
        }
        /** 用户ID*/
        baseClickParams.put("user_number", params.userNumber);
        /** 当前时间毫秒*/
        baseClickParams.put("time", String.valueOf(new Date().getTime()));
        /** app版本名*/
        baseClickParams.put("app_version", Utils.getAppVersion(context));
        /** 租户ID */
        baseClickParams.put("partner_id", params.partnerId);
        /** 大房间ID*/
        baseClickParams.put("fid", params.videoId);
        /** 课节ID*/
        baseClickParams.put("lesson_number", params.lessonId);
        /** 端 app*/
        baseClickParams.put("client_type", "4");
        /** 小房间ID*/
        baseClickParams.put("cur_room_number", params.entityNumber);
        /** 课前课后ID*/
        baseClickParams.put("room_number", params.bigRoomNumber);
        /**sub_room_id*/
        baseClickParams.put("sub_room_number", params.subRoomNumber);
        /**play_type hls回放*/
        baseClickParams.put("play_type", params.entityType.equals(PBConstants.EntityType.PLAY_BACK) ? "2" : "3");
    }

    /**
     * 激活事件上报
     * @param context 上下文
     * @param params 参数
     */
    private void onEvent(Context context, HashMap<String, String> params) {
        // Ensures extraParams exists and is empty before the topic is stored; only params is
        // forwarded, not extraParams.
        if (extraParams != null) {
            if (extraParams.size() > 0) {
                extraParams.clear();
            }
        } else {
            extraParams = new HashMap<>();
        }
        extraParams.put("topic", "video_info");
        onEventNew(context, params);
    }

    /**
     * 激活事件上报
     * @param context 上下文
     * @param params 参数
     */
    private void onEventNew(Context context, HashMap<String, String> params) {
        HubbleStatisticsSDK.onEvent(context, params);
    }

    /**
     * Every info_type report calls this first, so keys that one report adds (such as
     * seekbegintime) do not leak into the next report.
     */
    private synchronized void resetReportParams() {
        reportParams.clear();
        reportParams.putAll(baseParams);
    }

    /**
     * 激活事件上报
     * @param beginSeconds 拖动起始点
     * @param endSeconds 拖动结束点
     */
    public void markPointSeekReport(Context context, int beginSeconds, int endSeconds, String pointType) {
        // The reset runs before the check; if baseParams is empty, reportParams ends up empty and
        // nothing is sent.
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        // Seconds become milliseconds here. Example: begin 12 and end 30 give seekbegintime
        // "12000", seekendtime "30000" and time_point "30000".
        reportParams.put("info_type", "150");
        /** 打点类型，0-减慢打点，1-极速打点*/
        reportParams.put("point_type", pointType);
        /** 拖动起始时间毫秒*/
        reportParams.put("seekbegintime", String.valueOf(beginSeconds * 1000));
        /** 拖动结束时间毫秒*/
        reportParams.put("seekendtime", String.valueOf(endSeconds * 1000));
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        /** 视频时间点*/
        reportParams.put("time_point", String.valueOf(endSeconds * 1000));
        onEventNew(context, reportParams);
        // Only this report also logs the sent map as JSON.
        BJLog.json(GsonUtil.toString(reportParams));
    }

    /**
     * 激活事件上报
     * @param seconds 打点时间
     */
    public void oneMinuteCheckReport(Context context, int seconds, String pointType) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=151 1分钟效验打点*/
        reportParams.put("info_type", "151");
        /** 打点类型，0-减慢打点，1-极速打点*/
        reportParams.put("point_type", pointType);
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        /** 视频时间点*/
        reportParams.put("time_point", String.valueOf(seconds * 1000));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     */
    public void clickToPlayReport(Context context) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=152 打点播放按钮*/
        reportParams.put("info_type", "152");
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     */
    public void clickToPauseReport(Context context) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=153 打点暂停按钮*/
        reportParams.put("info_type", "153");
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     * @param beginSeconds 拖动起始点
     * @param endSeconds 拖动结束点
     */
    public void touchToSeekReport(Context context, int beginSeconds, int endSeconds) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=154 拖动进度条*/
        reportParams.put("info_type", "154");
        /** 拖动起始时间，毫秒*/
        reportParams.put("seekbegintime", String.valueOf(beginSeconds * 1000));
        /** 拖动结束时间，毫秒*/
        reportParams.put("seekendtime", String.valueOf(endSeconds * 1000));
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     * @param speed 倍速文案，如 "1.0x"
     */
    public void clickToSpeedUpReport(Context context, String speed) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=155 点击语速按钮*/
        reportParams.put("info_type", "155");
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        /** 语速类型
         * 0：0.8倍
         * 1：1倍
         * 2：1.2倍
         * 3：1.5倍
         * 4：1.8倍
         * */
        reportParams.put("speedup_type", String.valueOf(getSpeedType(speed)));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     */
    public void clickToShowDotOption(Context context) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=301 打点*/
        reportParams.put("info_type", "301");
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     * @param clickType 点击类型
     * @param seconds 时间，秒
     */
    public void clickToMarkDot(Context context, int clickType, int seconds) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=302 点击打点按钮*/
        reportParams.put("info_type", "302");
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        /** 点击打点的类型*/
        reportParams.put("click_type", String.valueOf(clickType));
        /** 视频时间点*/
        reportParams.put("time_point", String.valueOf(seconds * 1000));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     */
    public void clickToCustomSave(Context context) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=303 点击自定义保存打点*/
        reportParams.put("info_type", "303");
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     */
    public void clickToDotList(Context context) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=304 点击打点列表按钮*/
        reportParams.put("info_type", "304");
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        onEventNew(context, reportParams);
    }

    /**
     * On API 17 (JELLY_BEAN_MR1) and above the id comes from getDid; below that, it comes from
     * getDeviceId.
     */
    private String getDid() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return HubbleStatisticsSDK.getDid();
        } else {
            return HubbleStatisticsSDK.getDeviceId();

        }
    }

    /**
     * 激活事件上报
     * @param clickType 点击类型
     * @param seconds 打点时间
     */
    public void clickDotListToSeek(Context context, int clickType, int seconds) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=305 点击列表跳转时间位置*/
        reportParams.put("info_type", "305");
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        /** 点击打点列表跳转打点位置的点*/
        reportParams.put("click_type", String.valueOf(clickType));
        /** 视频时间点*/
        reportParams.put("time_point", String.valueOf(seconds * 1000));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     */
    public void clickToEditorDotList(Context context) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=306 点击列表编辑按钮*/
        reportParams.put("info_type", "306");
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     * @param clickType 点击类型
     * @param seconds 打点时间
     */
    public void clickToDeleteDotList(Context context, int clickType, int seconds) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=307 点击列表编辑删除 */
        reportParams.put("info_type", "307");
        /** 点击类型*/
        reportParams.put("click_type", String.valueOf(clickType));
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        /** 视频时间点*/
        reportParams.put("time_point", String.valueOf(seconds* 1000));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     * @param clickType 点击类型
     * @param seconds 打点时间
     */
    public void clickToDeleteDotListOK(Context context, int clickType, int seconds) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=308 点击列表删除确定按钮*/
        reportParams.put("info_type", "308");
        /** 点击类型*/
        reportParams.put("click_type", String.valueOf(clickType));
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        /** 视频时间点*/
        reportParams.put("time_point", String.valueOf(seconds * 1000));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     */
    public void clickToCloseChat(Context context) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=193 点击关闭直播聊天*/
        reportParams.put("info_type", "193");
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     */
    public void clickDNDReport(Context context, String eventId, String userId) {
        // Does not depend on initDataSource: it sends a fresh map holding only user_id and
        // from_page "0", with the caller's event id.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("from_page", "0");
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", params);
    }

    /**
     * 激活事件上报
     */
    public void clickToCourseList(Context context) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** info_type=192 点击课程列表*/
        reportParams.put("info_type", "192");
        /** 当前时间毫秒*/
        reportParams.put("time", String.valueOf(new Date().getTime()));
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件通用上报
     * @param params 所有参数
     */
    public void commonClickReport(Context context, HashMap<String, String> params) {
        // The caller's map receives time and is then copied over reportParams, so caller keys
        // replace common keys of the same name. The caller's map is changed.
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        /** 当前时间毫秒*/
        params.put("time", String.valueOf(new Date().getTime()));
        reportParams.putAll(params);
        onEventNew(context, reportParams);
    }

    /**
     * 激活事件上报
     * @param params 参数
     */
    public void onWebApiErrorReport(HashMap<String, String> params) {
        // Writes into the caller's map and sends it with a null Context. It does not depend on
        // initDataSource or on any of the common maps.
        params.put("end_type", "4");
        params.put("play_type", "3");
        params.put("time_stamp", String.valueOf(new Date().getTime()));
        params.put("device_id", getDid());
        HubbleStatisticsSDK.onEvent((Context) null,EventType.PAGE.getType(), "5463982435559424", "" , params);
    }

    /**
     * 激活事件上报
     * @param eventId 事件ID
     */
    public void onClickReport(Context context, String eventId) {
        // event_id is stored in the shared click map, so it stays there for later click reports
        // until it is replaced.
        baseClickParams.put("event_id", eventId);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", baseClickParams);
    }

    /**
     * The common click keys are copied after the caller's keys, so they win on a name clash. For
     * example, a caller's "fid" is replaced. The caller's map is changed.
     */
    public void onClickReportParams(Context context, HashMap<String, String> params , String eventId) {
        params.putAll(baseClickParams);
        params.put("event_id", eventId);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", params);
    }

    /**
     * @return 倍速类型，未知倍速按1倍处理
     */
    private int getSpeedType(String speed) {
        // Anything other than the four listed labels maps to 1; for example, "2.0x" gives 1.
        int speedType = 1;
        switch (speed) {
            case "0.8x": speedType = 0;break;
            case "1.2x": speedType = 2;break;
            case "1.5x": speedType = 3;break;
            case "1.8x": speedType = 4;break;
        }
        return speedType;
    }

    /**
     * Clears the maps rather than dropping them, so the singleton can be reused after a new
     * initDataSource.
     */
    public void release() {
        if (baseParams != null) {
            baseParams.clear();
        }
        if (reportParams != null) {
            reportParams.clear();
        }
        if (extraParams != null) {
            extraParams.clear();
        }
        if (baseClickParams != null) {
            baseClickParams.clear();
        }
    }
}
