package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a mic-roll apply: this user's place in the queue.
 */
public class LPResRoomMicrollApplyModel extends LPResRoomModel {

    @SerializedName("order")
    public int order;
}
