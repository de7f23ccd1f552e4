package com.zenberix.livecore.models.roomresponse;

public class LPResRoomSurveyReceiveModel extends LPResRoomModel {
}
