package com.zenberix.livecore.models;

public class LPSurveyOptionModel extends LPDataModel {
}
