package com.zenberix.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

/**
 * A debug reply; command_type tells which request it answers.
 */
public class LPRoomDebugDataModel extends LPResRoomModel {
    @SerializedName("command_type")
    public String command_type;

    public void setCommand_type(String commandType) {
        this.command_type = commandType;
    }
}
