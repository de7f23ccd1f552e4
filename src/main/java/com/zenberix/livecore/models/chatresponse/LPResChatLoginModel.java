package com.zenberix.livecore.models.chatresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPMessageModel;

import java.util.List;

/**
 * The chat server's login_res: the room's recent messages come with it.
 */
public class LPResChatLoginModel extends LPResChatModel {
    @SerializedName("message_list")
    public List<LPMessageModel> messageList;
}
