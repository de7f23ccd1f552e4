/*
 * Room message listing teamwork members, parsed from user_list as plain strings.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomTeamworkUserList extends LPResRoomModel {
    @SerializedName("user_list")
    public List<String> userList;
}
