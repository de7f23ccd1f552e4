package com.zenberix.livecore.models;

import com.google.gson.JsonObject;

/**
 * An iframe operation of the room (key, operation and its data) handed to the host's business listener.
 */
public class LPCommendModel extends LPDataModel {
    public String classId;
    public String key;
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
}
