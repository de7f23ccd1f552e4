package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Who may draw: the user ids holding the brush, in order.
 */
public class LPResRoomBrushAuthInfo extends LPResRoomModel {

    @SerializedName("order")
    public List<String> order;
}
