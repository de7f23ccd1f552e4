/*
 * Room message inviting a teamwork group to media, keyed by avatar_id.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomTeamworkMediaInvite extends LPResRoomModel {
    @SerializedName("avatar_id")
    public String teamworkId;

}
