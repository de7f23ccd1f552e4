package com.zenberix.livecore.models.roomresponse;

public class LPResRoomDocAllModel extends LPResRoomModel {
}
