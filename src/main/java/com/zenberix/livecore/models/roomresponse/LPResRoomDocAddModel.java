package com.zenberix.livecore.models.roomresponse;

public class LPResRoomDocAddModel extends LPResRoomModel {
}
