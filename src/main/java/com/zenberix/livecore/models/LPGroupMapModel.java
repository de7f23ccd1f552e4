package com.zenberix.livecore.models;

public class LPGroupMapModel extends LPDataModel {
}
