package com.zenberix.livecore.models.roomresponse;

public class LPResRoomCodeOnlyModel extends LPResRoomModel {
}
