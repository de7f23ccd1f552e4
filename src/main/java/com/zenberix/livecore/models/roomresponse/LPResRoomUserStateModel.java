package com.zenberix.livecore.models.roomresponse;

public class LPResRoomUserStateModel extends LPResRoomModel {
    public String userState;
}
