package com.zenberix.livecore.models.roomresponse;

public class LPResMuteUserModel extends LPResRoomModel {
}
