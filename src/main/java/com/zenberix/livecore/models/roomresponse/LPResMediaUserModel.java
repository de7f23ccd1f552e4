package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPUserModel;

/**
 * The user of a media publish signal.
 */
public class LPResMediaUserModel extends LPUserModel {
    @SerializedName("group")
    public String groupId;
}
