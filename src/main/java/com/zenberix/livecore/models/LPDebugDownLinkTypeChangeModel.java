package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;

/**
 * The teacher's downlink_type_change broadcast: the link type to use, for the listed end types and
 * user id suffixes (comma-separated; empty means all).
 */
public class LPDebugDownLinkTypeChangeModel extends LPDataModel {
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName("end_types")
    public String endTypes;
    @SerializedName("user_id_suffix")
    public String userIdSuffix;
}
