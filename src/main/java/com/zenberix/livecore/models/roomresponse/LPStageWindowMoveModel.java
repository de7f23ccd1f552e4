package com.zenberix.livecore.models.roomresponse;

public class LPStageWindowMoveModel extends LPResRoomModel {
}
