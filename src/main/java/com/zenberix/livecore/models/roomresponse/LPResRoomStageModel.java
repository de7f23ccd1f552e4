package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * A user on stage.
 */
public class LPResRoomStageModel extends LPResRoomModel {

    @SerializedName("number")
    public String number;

    @SerializedName("avatar")
    public String avatar;

    public String getUserId() {
        return userId;
    }

    public String getNumber() {
        return number;
    }

    public String getAvatar() {
        return avatar;
    }
}
