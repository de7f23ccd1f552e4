/*
 * Teamwork broadcast request; key and quiz_data keep their names, and userNumber maps to
 * user_number.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPRoomTeamworkBroadcastReq {

    @SerializedName("user_number")
    public String userNumber;

    public String key;

    public Object quiz_data;

}
