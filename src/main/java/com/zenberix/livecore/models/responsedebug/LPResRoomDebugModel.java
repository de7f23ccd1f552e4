package com.zenberix.livecore.models.responsedebug;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

/**
 * A debug command received from the room server: the command under "data", sent from one user to another.
 */
public class LPResRoomDebugModel extends LPResRoomModel {
    @SerializedName("data")
    public JsonObject data;
    @SerializedName("from")
    public String from;
    @SerializedName("to")
    public String to;
}
