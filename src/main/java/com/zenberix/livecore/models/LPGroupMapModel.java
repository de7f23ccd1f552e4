package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The room's group map: sub-class number to the group it belongs to.
 */
public class LPGroupMapModel extends LPDataModel {

    @SerializedName("group_info")
    public Map<String, String> groupInfo;
}
