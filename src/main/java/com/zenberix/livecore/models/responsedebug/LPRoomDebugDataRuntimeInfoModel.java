package com.zenberix.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;

/**
 * Debug record that places the runtime snapshot under the JSON key "runtime_info".
 */
public class LPRoomDebugDataRuntimeInfoModel extends LPRoomDebugDataModel {
    @SerializedName("runtime_info")
    LPRuntimeInfoModel runtimeInfo;

    public void setRuntimeInfo(LPRuntimeInfoModel runtimeInfo) {
        this.runtimeInfo = runtimeInfo;
    }
}
