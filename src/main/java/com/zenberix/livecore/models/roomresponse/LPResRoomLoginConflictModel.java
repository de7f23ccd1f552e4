package com.zenberix.livecore.models.roomresponse;

public class LPResRoomLoginConflictModel extends LPResRoomModel {
}
