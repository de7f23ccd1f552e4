package com.valravia.hubble.sdk.utils;

import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.Message;

import java.util.HashMap;

/**
 * Builds an event message: now as its time, the app info, and the event id among its params.
 */
public class MessageFactory {

    public static Message createMessage(AppInfo appInfo, EventType eventType, String eventId, HashMap<String, String> params) {
        HashMap<String, String> customParams = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        customParams.put("event_id", eventId);
        Message message = new Message();
        message.setMTime(System.currentTimeMillis());
        message.setEventType(eventType.getType());
        message.setAppInfo(appInfo);
        message.setParam(customParams);
        return message;
    }
}
