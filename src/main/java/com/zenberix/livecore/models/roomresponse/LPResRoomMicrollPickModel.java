package com.zenberix.livecore.models.roomresponse;

public class LPResRoomMicrollPickModel extends LPResRoomModel {
}
