package com.zenberix.livecore.models.roomresponse;

public class LPResRoomPreviousSurveyModel extends LPResRoomModel {
}
