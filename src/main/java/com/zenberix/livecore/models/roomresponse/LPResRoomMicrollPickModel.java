package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * A student picked from the mic-roll queue, and the mic mode (1: with video).
 */
public class LPResRoomMicrollPickModel extends LPResRoomModel {

    @SerializedName("student_num")
    public String studentNum;

    @SerializedName("mode")
    public int mode;
}
