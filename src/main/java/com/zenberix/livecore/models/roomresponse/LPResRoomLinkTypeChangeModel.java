package com.zenberix.livecore.models.roomresponse;

public class LPResRoomLinkTypeChangeModel extends LPResRoomModel {
}
