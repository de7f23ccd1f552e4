package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * This user muted or unmuted.
 */
public class LPResMuteUserModel extends LPResRoomModel {

    @SerializedName("mute_status")
    public boolean muteStatus;
}
