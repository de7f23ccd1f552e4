/*
 * Builds the parameter maps for live-room statistics and sends click events through the statistics
 * SDK, using state inherited from LPHubbleManager. fillBaseParams refills the inherited baseParams
 * map from the SDK context. onMicrollEvent instead builds its own map on each call and also passes
 * that map's text form to the debug view model. The lesson number in that event is whatever
 * setLessonNumber last stored in the inherited field.
 */
package com.zenberix.livecore.manager;

import android.content.Context;
import android.text.TextUtils;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.zenberix.livecore.context.LPSDKContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HKLPHubbleManager extends LPHubbleManager {

    public HKLPHubbleManager(Context context, LPSDKContext lpsdkContext) {
        super(context, lpsdkContext);
    }

    /**
     * Clears baseParams and then refills it, so no key from an earlier fill survives; does nothing
     * when baseParams is null. The time value is the moment of this call in epoch milliseconds and
     * stays fixed until the next fill. client_type, type and user_role are fixed codes, and fid is
     * always empty.
     */
    @Override
    protected void fillBaseParams() {
        //简单的初始化
        if (baseParams != null) {
            baseParams.clear();
            baseParams.put("partner_id", TextUtils.isEmpty(lpsdkContext.getPartnerId()) ? "" : lpsdkContext.getPartnerId());
            baseParams.put("user_number", TextUtils.isEmpty(String.valueOf(lpsdkContext.getCurrentUser().number)) ? "" : String.valueOf(lpsdkContext.getCurrentUser().number));
            baseParams.put("client_type", "4");
            baseParams.put("time", String.valueOf(new Date().getTime()));
            baseParams.put("device_id", getDid() == null ? "" : getDid());
            baseParams.put("isPad", isPad(context) ? "1" : "0");
            baseParams.put("app_version", getAppVersionName());
            baseParams.put("sdk_version", lpsdkContext.getVersion());
            baseParams.put("type", "1");
            baseParams.put("cur_room_number", TextUtils.isEmpty(String.valueOf(lpsdkContext.getRoomInfo().roomId)) ? "" : String.valueOf(lpsdkContext.getRoomInfo().roomId));
            baseParams.put("room_number", getBigRoomNumber());
            baseParams.put("sub_room_number", getSubRoomNumber());
            baseParams.put("user_role", "0");
            baseParams.put("fid", "");
            baseParams.put("user_id", TextUtils.isEmpty(lpsdkContext.getCurrentUser().userId) ? "" : String.valueOf(lpsdkContext.getCurrentUser().userId));
            // watch_number falls back to an empty string when the context has no teacher user.
            if(lpsdkContext.getTeacherUser() != null){
                baseParams.put("watch_number", lpsdkContext.getTeacherUser().getNumber());
            } else {
                baseParams.put("watch_number", "");
            }
        }
    }

    /**
     * Clears the inherited reportParams map, copies every entry of proxy into it and returns that
     * same map. Each call therefore overwrites what an earlier caller got back.
     */
    private HashMap<String, String> getHashMap(ConcurrentHashMap<String, String> proxy) {
        //先清空map
        reportParams.clear();
        for (Map.Entry<String ,String > entry : proxy.entrySet()) {
            reportParams.put(entry.getKey(),entry.getValue());
        }
        return reportParams;
    }

    /**
     * Builds a fresh map on each call, and sends the question id under both microll_id and
     * biz_question_id. After the click event is sent, the same map's toString is handed to the
     * debug view model.
     */
    @Override
    public void onMicrollEvent(String bizQuestionId,String rollingType,String event) {
        HashMap<String, String> map = new HashMap<>();
        map.put("room_num",getBigRoomNumber());
        map.put("sub_room_number", getSubRoomNumber());
        map.put("clazz_lesson_number", lessonNumber);
        map.put("user_number", getUserNumber());
        map.put("microll_id",bizQuestionId);
        map.put("biz_question_id",bizQuestionId);
        map.put("rolling_type",rollingType);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), event, "", map);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * Converts the id to its decimal string and delegates to the String overload, e.g. 12 becomes
     * "12".
     */
    @Override
    public void onClickReport(int eventId) {
        onClickReport(String.valueOf(eventId));
    }

    @Override
    public void setLessonNumber(String lessonNumber) {
        this.lessonNumber = lessonNumber;
    }
}
