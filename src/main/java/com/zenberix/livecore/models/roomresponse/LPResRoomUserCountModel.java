package com.zenberix.livecore.models.roomresponse;

public class LPResRoomUserCountModel extends LPResRoomModel {
}
