package com.zenberix.livecore.models.roomresponse;

public class LPResRoomPageChangeModel extends LPResRoomModel {
}
