package com.zenberix.livecore.models.roomresponse;

public class LPResRoomShapeSingleModel extends LPResRoomModel {
}
