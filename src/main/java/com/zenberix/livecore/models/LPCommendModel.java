package com.zenberix.livecore.models;

import com.google.gson.JsonObject;

/**
 * An iframe operation as the live room hands it to the app: what to open or close (key,
 * operation), its data and url, and the room it happens in.
 */
public class LPCommendModel extends LPDataModel {

    public String classId;

    public String key;

    public String value;

    public String data;

    public String operation;

    public boolean isCache;

    public String iframeUrl;

    public String publicParams;

    public String roomNum;

    public String subRoomNum;

    public Integer groupId;

    public JsonObject iFrameData;

    public boolean isParentRoom;

    public String session;

    public String questionId;

    public int profiledWidth;
}
