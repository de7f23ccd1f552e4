/*
 * Base Gson model for room messages, carrying class id, sender user id and message type, with a
 * timestamp that orders messages.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDataModel;
import com.zenberix.livecore.models.imodels.IResRoomBaseModel;

public class LPResRoomModel extends LPDataModel implements IResRoomBaseModel, Comparable<LPResRoomModel> {

    @SerializedName("class_id")
    public String classId;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("message_type")
    public String messageType;

    public long timestamp;//timestamp用于排序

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


    /**
     * Ascending by timestamp via Long.compare, which avoids the overflow a subtraction could hit;
     * equal timestamps compare as 0, and 5 sorts before 9.
     */
    @Override
    public int compareTo(LPResRoomModel o) {
        return Long.compare(this.timestamp, o.timestamp);
    }
}
