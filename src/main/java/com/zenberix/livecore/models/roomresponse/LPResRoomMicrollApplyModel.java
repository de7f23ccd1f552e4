package com.zenberix.livecore.models.roomresponse;

public class LPResRoomMicrollApplyModel extends LPResRoomModel {
}
