/*
 * Base room message with sender id, message type, class id and timestamp, read back through the
 * room-message interface. Instances sort by timestamp.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

/**
 * 描述：ResRoom消息，可能有其它的，也可能只有消息类型不同
 */
public class LPResRoomModel extends BaseDataModel implements IResRoomBaseModel, Comparable<LPResRoomModel> {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("message_type")
    public String messageType;
    @SerializedName("class_id")
    public String classId;
    public long timestamp;

    @Override
    public String getClassId() {
        return classId;
    }
    @Override
    public String getSenderUserId() {
        return userId;
    }

    @Override
    public String getMessageType() {
        return messageType;
    }

    @Override
    public int compareTo(LPResRoomModel o) {
        return Long.compare(timestamp, o.timestamp);
    }
}
