package com.zenberix.livecore.models.responsedebug;

import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

public class LPRoomDebugDataRuntimeInfoModel extends LPResRoomModel {
}
