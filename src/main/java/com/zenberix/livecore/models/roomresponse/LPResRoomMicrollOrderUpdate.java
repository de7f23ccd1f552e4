package com.zenberix.livecore.models.roomresponse;

public class LPResRoomMicrollOrderUpdate extends LPResRoomModel {
}
