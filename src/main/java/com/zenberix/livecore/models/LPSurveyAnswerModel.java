package com.zenberix.livecore.models;

public class LPSurveyAnswerModel extends LPDataModel {
}
