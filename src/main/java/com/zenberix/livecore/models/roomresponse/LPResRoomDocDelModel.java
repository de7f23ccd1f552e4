package com.zenberix.livecore.models.roomresponse;

public class LPResRoomDocDelModel extends LPResRoomModel {
}
