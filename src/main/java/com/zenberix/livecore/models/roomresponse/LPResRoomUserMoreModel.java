/*
 * Gson model of a page of users, read from the user_list key as a list of user detail entries.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPUserModel;

import java.util.List;

/**
 * user_more_res: the next page of the room's users.
 */
public class LPResRoomUserMoreModel extends LPResRoomModel {
    @SerializedName("user_list")
    public List<LPResRoomUserMoreDetailModel> userList;

    /**
     * Adds nothing to LPUserModel; it gives the list its own element type.
     */
    public static class LPResRoomUserMoreDetailModel extends LPUserModel {
    }
}
