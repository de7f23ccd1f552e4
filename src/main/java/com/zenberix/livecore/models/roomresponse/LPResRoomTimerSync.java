package com.zenberix.livecore.models.roomresponse;

public class LPResRoomTimerSync extends LPResRoomModel {
}
