package com.zenberix.livecore.models.roomresponse;

public class LPResRoomUserMoreModel extends LPResRoomModel {
}
