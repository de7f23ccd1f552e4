package com.zenberix.livecore.models.roomresponse;

public class LPResMuteCacheModel extends LPResRoomModel {
}
