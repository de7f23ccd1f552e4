/*
 * Builds statistics parameter maps for classroom events and sends each one as a click event
 * through HubbleStatisticsSDK. fillBaseParams rebuilds the inherited shared baseParams map from
 * the SDK context and from the identifiers stored by setClazzId, setLessonNumber and
 * setStartTalkQuestionId, so those setters must run before a report for their values to appear.
 * Reporters then take one of three routes: they add keys to baseParams and send the reused
 * reportParams copy, they copy baseParams into a fresh HashMap, or they build a small map from
 * room, lesson and user numbers alone. Several also pass the map's text to the debug view model.
 */
package com.zenberix.livecore.manager;

import android.content.Context;
import android.text.TextUtils;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GTLPHubbleManager extends LPHubbleManager {
    private String clazzId; // 课号
    private String subClazzId; // 子课号
    private String liveRoomType; // 课堂类型

    public GTLPHubbleManager(Context context, LPSDKContext lpsdkContext) {
        super(context, lpsdkContext);

    }

    @Override
    protected void fillBaseParams() {
        // There is nothing to fill when the inherited map is absent.
        if (baseParams == null) {
            return;
        }

        // Cleared first so keys added by an earlier report, such as camera_switch, thickness or
        // event_id, do not carry into the next event.
        baseParams.clear();

        if (TextUtils.isEmpty(lpsdkContext.getPartnerId())) {
            baseParams.put("partner_id", "");
        } else {
            baseParams.put("partner_id", lpsdkContext.getPartnerId());
        }
        baseParams.put("user_number", TextUtils.isEmpty(String.valueOf(lpsdkContext.getCurrentUser().number)) ? "" : String.valueOf(lpsdkContext.getCurrentUser().number));
        baseParams.put("client_type", "4");
        // Refreshed on every fill, so each event carries the current time in milliseconds.
        baseParams.put("time", String.valueOf(new Date().getTime()));
        baseParams.put("device_id", getDid() == null ? "" : getDid());
        baseParams.put("isPad", isPad(context) ? "1" : "0");
        baseParams.put("app_version", getAppVersionName());
        baseParams.put("live_sdk_version", lpsdkContext.getVersion());
        baseParams.put("live_room_type", liveRoomType == null ? "" : liveRoomType);
        baseParams.put("clazz_number", clazzId == null ? "" : clazzId);
        baseParams.put("sub_clazz_number", subClazzId == null ? "" : subClazzId);
        baseParams.put("clazz_lesson_number", lessonNumber == null ? "" : lessonNumber);
        baseParams.put("type", "1");
        baseParams.put("play_type", "1"); //0:点播 1:直播;
        // Room numbering depends on the class template. Mentoring reports the sub room as both the
        // current and the main room, with an empty sub room. Teamwork and the default template
        // send the current, main and sub rooms separately and differ only in class_type, 4 versus
        // 2.
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.MENTORING) {
            // 领航课
            baseParams.put("cur_room_number", getSubRoomNumber());
            baseParams.put("room_number", getSubRoomNumber());
            baseParams.put("sub_room_number", "");
            baseParams.put("class_type", "1"); //1:领航课 2: 精品课 3: 精品课合班
        } else if (isTeamwork()) {
            //协作模版
            baseParams.put("cur_room_number", getCurRoomNumber());
            baseParams.put("room_number", getBigRoomNumber());
            baseParams.put("sub_room_number", getSubRoomNumber());
            baseParams.put("class_type", "4"); //1:领航课 2: 精品课 3: 精品课合班
        } else {
            // 普通模版
            baseParams.put("cur_room_number", getCurRoomNumber());
            baseParams.put("room_number", getBigRoomNumber());
            baseParams.put("sub_room_number", getSubRoomNumber());
            baseParams.put("class_type", "2"); //1:领航课 2: 精品课 3: 精品课合班
        }
        baseParams.put("user_role", "0"); //0:上课听课 1:备课中心
        baseParams.put("fid", "");
        baseParams.put("user_id", TextUtils.isEmpty(lpsdkContext.getCurrentUser().userId) ? "" : String.valueOf(lpsdkContext.getCurrentUser().userId));
        if (lpsdkContext.getTeacherUser() != null) {
            baseParams.put("watch_number", lpsdkContext.getTeacherUser().getNumber());
        } else {
            baseParams.put("watch_number", "");
        }
    }

    /**
     * Clears the inherited reportParams, copies the entries into it and returns that same
     * instance, so each call overwrites the map handed to the SDK by the previous call.
     */
    private HashMap<String, String> getHashMap(ConcurrentHashMap<String, String> baseParams) {
        reportParams.clear();
        for (Map.Entry<String, String> entry : baseParams.entrySet()) {
            reportParams.put(entry.getKey(), entry.getValue());
        }
        return reportParams;
    }

    @Override
    public void onCameraEventReport(String id, int cameraSwitch) {
        // Fills the base map, then overrides room_number with the sub room number and user_number
        // with getUserNumber whatever the template, before adding the camera state.
        fillBaseParams();
        if (lpsdkContext == null) {
            return;
        }
        baseParams.put("room_number", getSubRoomNumber());
        baseParams.put("play_type", "1");
        baseParams.put("user_number", getUserNumber());
        baseParams.put("camera_switch", String.valueOf(cameraSwitch)); //0:关闭 1:打开
        // getHashMap copies the already overridden baseParams, so the sent map carries the sub
        // room number.
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), id, "", getHashMap(baseParams));
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(baseParams.toString());
    }

    @Override
    public void onMicrollEvent(String bizQuestionId, String rollingType, String clickEventId) {
        // Built from scratch instead of from baseParams. Unlike fillBaseParams, it puts
        // lessonNumber, clazzId, subClazzId and liveRoomType as they are, so unset values go in as
        // null rather than as empty strings.
        HashMap<String, String> initBaseParams = new HashMap<>();
        initBaseParams.put("room_number", getBigRoomNumber());
        initBaseParams.put("sub_room_number", getSubRoomNumber());
        initBaseParams.put("clazz_lesson_number", lessonNumber);
        initBaseParams.put("user_number", getUserNumber());
        // The same question id is sent under both microll_id and biz_question_id.
        initBaseParams.put("microll_id", bizQuestionId);
        initBaseParams.put("biz_question_id", bizQuestionId);
        initBaseParams.put("rolling_type", rollingType);
        initBaseParams.put("cur_class_type", getCurClassType());
        // session_id is read from the room listener at call time.
        initBaseParams.put("session_id", lpsdkContext.getRoomListener().getSession());
        initBaseParams.put("clazz_number", clazzId);
        initBaseParams.put("sub_clazz_number", subClazzId);
        initBaseParams.put("live_room_type", liveRoomType);
        initBaseParams.put("subclazz_team_number", getAppGroupId());
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), clickEventId, "", initBaseParams);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(initBaseParams.toString());
    }

    private String getCurClassType() {
        // Returns "1" when the current room number equals the main room number (both "1001", say),
        // otherwise "2".
        if (getCurRoomNumber().equals(getBigRoomNumber())) {
            return "1";
        } else {
            return "2";
        }
    }

    @Override
    public void onStartTalkClickReport(String eventId) {
        // Any exception while building or sending the event is printed and swallowed, so a failed
        // report never reaches the caller.
        try {
            if (lpsdkContext == null) {
                return;
            }
            HashMap<String, String> initBaseParams = new HashMap<>();
            initBaseParams.put("room_number", getBigRoomNumber());
            initBaseParams.put("sub_room_number", getSubRoomNumber());
            // cur_room_number comes from the context's room info rather than from
            // getCurRoomNumber.
            initBaseParams.put("cur_room_number", TextUtils.isEmpty(String.valueOf(lpsdkContext.getRoomInfo().roomId)) ? "" : String.valueOf(lpsdkContext.getRoomInfo().roomId));
            initBaseParams.put("user_number", lpsdkContext.getCurrentUser().number);
            initBaseParams.put("play_type", "1");
            initBaseParams.put("clazz_lesson_number", lessonNumber);
            // questionId is whatever setStartTalkQuestionId last stored.
            initBaseParams.put("biz_question_id", questionId);
            initBaseParams.put("event_id", eventId);
            HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", initBaseParams);
            lpsdkContext.getDebugVM().notifyHubbleDataAdded(initBaseParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawBoardClickReport(String eventId, String clickInfo, int type) {
        // Writes into baseParams itself, then copies it to reportParams for sending.
        fillBaseParams();
        baseParams.put("play_type", "1");
        baseParams.put("event_id", eventId);
        // type selects which key receives clickInfo: 1 gives thickness, 2 gives color_block, 3
        // gives camera_switch. Any other value adds no extra key and reports the base fields only.
        if (type == 1) {
            baseParams.put("thickness", clickInfo);
        } else if (type == 2) {
            baseParams.put("color_block", clickInfo);
        } else if (type == 3) {
            baseParams.put("camera_switch", clickInfo);
        }
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", getHashMap(baseParams));
        if (lpsdkContext == null) {
            return;
        }
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(baseParams.toString());
    }

    @Override
    public void onCameraOpenTimeReport(String id, String time) {
        fillBaseParams();
        // Copies baseParams so the keys added below stay out of the shared map.
        HashMap<String, String> initBaseParams = new HashMap<>(baseParams);
        initBaseParams.put("play_type", "1");
        initBaseParams.put("event_id", id);
        initBaseParams.put("time_length", time);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), id, "", initBaseParams);
        if (lpsdkContext == null) {
            return;
        }
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(initBaseParams.toString());
    }

    @Override
    public void onIframeFootMarkReport(String type, String targetId, SenderType sendType, String actionValue) {
        fillBaseParams();
        HashMap<String, String> initBaseParams = new HashMap<>(baseParams);
        // primary_action is always type plus _server_push, and only secondary_action depends on
        // the sender. For example, type "vote" from Server gives vote_server_push and
        // vote_sdk_received, and from any other sender vote_sdk_push.
        if (sendType == SenderType.Server) {
            initBaseParams.put("primary_action", type + "_server_push");
            initBaseParams.put("secondary_action", type + "_sdk_received");
        } else {
            initBaseParams.put("primary_action", type + "_server_push");
            initBaseParams.put("secondary_action", type + "_sdk_push");
        }
        initBaseParams.put("detail_action", "-");
        initBaseParams.put("action_value", actionValue);
        initBaseParams.put("action_source", "SDK");
        initBaseParams.put("target_id", targetId);
        // Sent under a fixed event id and, unlike most reporters here, not passed to the debug
        // view model.
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), "6182011583293440", "", initBaseParams);
    }

    @Override
    public void onPermissionDialogClickReport(String id) {
        fillBaseParams();
        baseParams.put("play_type", "1");
        HashMap<String, String> initBaseParams = getHashMap(baseParams);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), id, "", initBaseParams);
        if (lpsdkContext == null) {
            return;
        }
        // The debug text comes from baseParams, which at this point holds the same entries as the
        // map just sent.
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(baseParams.toString());
    }

    @Override
    public void onStageHandsUpClickReport(String id) {
        fillBaseParams();
        baseParams.put("play_type", "1");
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), id, "", getHashMap(baseParams));
        if (lpsdkContext == null) {
            return;
        }
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(baseParams.toString());
    }

    @Override
    public void onClickReport(int clickid) {
        // Converts the numeric id to text and passes it to the String overload, so 12 becomes
        // "12".
        onClickReport(String.valueOf(clickid));
    }

    @Override
    public void setLessonNumber(String lessonNumber) {
        this.lessonNumber = lessonNumber;
    }

    /**
     * Stored for fillBaseParams, where null becomes an empty string, and for onMicrollEvent, which
     * sends the values unchanged.
     */
    public void setClazzId(String clazzId, String subClazzId, String liveRoomType) {
        this.clazzId = clazzId;
        this.subClazzId = subClazzId;
        this.liveRoomType = liveRoomType;
    }

    @Override
    public void setStartTalkQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * Minimal map: the current room goes under live_id instead of room_number.
     */
    public void studyRoomReport(String eventId) {
        HashMap<String, String> initBaseParams = new HashMap<>();
        initBaseParams.put("live_id", getCurRoomNumber());
        initBaseParams.put("user_number", getUserNumber());
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", initBaseParams);
    }

    public void parentMeetingSendCoinReport(String eventId) {
        HashMap<String, String> initBaseParams = new HashMap<>();
        initBaseParams.put("room_number", getCurRoomNumber());
        initBaseParams.put("user_number", getUserNumber());
        initBaseParams.put("sub_room_number", getSubRoomNumber());
        // Among the hand-built maps, only this one substitutes an empty string for a missing
        // lessonNumber; the others pass it as is.
        initBaseParams.put("clazz_lesson_number", lessonNumber == null ? "" : lessonNumber);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", initBaseParams);
    }

    public void liveRoomTimeCountDownReport(String eventId) {
        HashMap<String, String> initBaseParams = new HashMap<>();
        initBaseParams.put("room_number", getBigRoomNumber());
        initBaseParams.put("sub_room_number", getSubRoomNumber());
        initBaseParams.put("clazz_lesson_number", lessonNumber);
        initBaseParams.put("user_number", getUserNumber());
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", initBaseParams);
    }

    /**
     * Starts from a copy of the filled base map and adds the four action fields with action_source
     * SDK, leaving baseParams itself unchanged.
     */
    public void teamworkReport(String primary, String secondary, String detail, String action, String eventId) {
        fillBaseParams();
        HashMap<String, String> initBaseParams = new HashMap<>(baseParams);
        initBaseParams.put("primary_action", primary);
        initBaseParams.put("secondary_action", secondary);
        initBaseParams.put("detail_action", detail);
        initBaseParams.put("action_value", action);
        initBaseParams.put("action_source", "SDK");
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", initBaseParams);
    }

    /**
     * Same as teamworkReport, but marks the source as APP and adds target_id.
     */
    public void teamworkAnswerReport(String primary, String secondary, String detail, String action, String target, String eventId) {
        fillBaseParams();
        HashMap<String, String> initBaseParams = new HashMap<>(baseParams);
        initBaseParams.put("primary_action", primary);
        initBaseParams.put("secondary_action", secondary);
        initBaseParams.put("detail_action", detail);
        initBaseParams.put("action_value", action);
        initBaseParams.put("action_source", "APP");
        initBaseParams.put("target_id", target);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", initBaseParams);
    }

    /**
     * Hand-built, so it lacks the base fields; the action columns hold "-" placeholders, and only
     * action_value and the answer json vary.
     */
    public void teamworkAnswerResultReport(String json, String action, String eventId) {
        HashMap<String, String> initBaseParams = new HashMap<>();
        initBaseParams.put("room_number", getBigRoomNumber());
        initBaseParams.put("cur_room_number", getCurRoomNumber());
        initBaseParams.put("sub_room_number", getSubRoomNumber());
        initBaseParams.put("clazz_lesson_number", lessonNumber);
        initBaseParams.put("user_number", getUserNumber());
        initBaseParams.put("json", json); // 答题post的json,没有答题传空
        initBaseParams.put("primary_action", "-");
        initBaseParams.put("secondary_action", "-");
        initBaseParams.put("detail_action", "-");
        initBaseParams.put("action_value", action);
        initBaseParams.put("action_source", "APP");
        initBaseParams.put("target_id", "-");
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", initBaseParams);
    }

    /**
     * status is sent as auto_switch_room alongside the room, lesson and user numbers.
     */
    public void autoSwitchRoomReport(String status, String eventId) {
        HashMap<String, String> initBaseParams = new HashMap<>();
        initBaseParams.put("room_number", getBigRoomNumber());
        initBaseParams.put("sub_room_number", getSubRoomNumber());
        initBaseParams.put("clazz_lesson_number", lessonNumber);
        initBaseParams.put("user_number", getUserNumber());
        initBaseParams.put("auto_switch_room", status);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", initBaseParams);
    }

    @Override
    public boolean isTeamwork() {
        return LiveSDK.templateType == LPConstants.ClassTemplateType.TEAMWORK;
    }

}
