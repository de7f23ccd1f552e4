package com.zenberix.livecore.models.roomresponse;

public class LPResRoomStageModel extends LPResRoomModel {
}
