package com.zenberix.livecore.models;

public class LPMicrollActiveUserModel extends LPDataModel {
}
