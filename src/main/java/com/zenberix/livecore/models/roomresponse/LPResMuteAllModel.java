package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Mute of all students switched on or off; type 2 lifts it without reopening an individually
 * muted user.
 */
public class LPResMuteAllModel extends LPResRoomModel {

    @SerializedName("mute_status")
    public boolean muteStatus;

    @SerializedName("mute_type")
    public int muteType;
}
