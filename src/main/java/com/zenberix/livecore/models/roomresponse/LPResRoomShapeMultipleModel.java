package com.zenberix.livecore.models.roomresponse;

public class LPResRoomShapeMultipleModel extends LPResRoomModel {
}
