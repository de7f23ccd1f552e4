package com.zenberix.livecore.models.chatresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDataModel;

/**
 * Base of the chat server's signals.
 */
public class LPResChatModel extends LPDataModel {
    @SerializedName("class_id")
    public String classId;
}
