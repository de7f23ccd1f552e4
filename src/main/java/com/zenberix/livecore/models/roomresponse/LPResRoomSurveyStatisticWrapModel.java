package com.zenberix.livecore.models.roomresponse;

public class LPResRoomSurveyStatisticWrapModel extends LPResRoomModel {
}
