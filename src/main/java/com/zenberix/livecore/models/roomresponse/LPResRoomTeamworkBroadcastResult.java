/*
 * Gson model for a teamwork broadcast result, reading the avatar_id key into teamId alongside raw
 * JSON data.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDataModel;

public class LPResRoomTeamworkBroadcastResult extends LPDataModel {
    @SerializedName("avatar_id")
    public String teamId;

    public JsonObject data;
}
