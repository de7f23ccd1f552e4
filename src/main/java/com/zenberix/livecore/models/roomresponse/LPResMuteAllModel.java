package com.zenberix.livecore.models.roomresponse;

public class LPResMuteAllModel extends LPResRoomModel {
}
