/*
 * Gson model for the room's active-user list response, holding the on-mic users plus the mic
 * rolling type and the reply id.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomActiveUserListModel extends LPResRoomModel {
    @SerializedName("user_list")
    public List<LPResRoomActiveUserModel> user_list;

    /**
     * 上麦类型
     */
    @SerializedName("mic_rolling")
    public int rollingType;

    /**
     * 回应上麦Id
     */
    @SerializedName("microll_id")
    public String microllId;
}
