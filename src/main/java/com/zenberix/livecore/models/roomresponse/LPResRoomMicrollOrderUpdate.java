package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * The mic-roll queue moved: this user's place and how many wait.
 */
public class LPResRoomMicrollOrderUpdate extends LPResRoomModel {

    @SerializedName("order")
    public int order;

    @SerializedName("total")
    public int total;
}
