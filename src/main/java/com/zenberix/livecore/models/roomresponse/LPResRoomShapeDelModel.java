package com.zenberix.livecore.models.roomresponse;

public class LPResRoomShapeDelModel extends LPResRoomModel {
}
