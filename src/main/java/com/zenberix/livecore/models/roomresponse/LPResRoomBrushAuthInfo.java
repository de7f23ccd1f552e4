package com.zenberix.livecore.models.roomresponse;

public class LPResRoomBrushAuthInfo extends LPResRoomModel {
}
