package com.zenberix.livecore.models.responsedebug;

import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

public class LPResRoomDebugModel extends LPResRoomModel {
}
