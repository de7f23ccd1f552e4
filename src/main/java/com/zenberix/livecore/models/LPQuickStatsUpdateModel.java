package com.zenberix.livecore.models;

public class LPQuickStatsUpdateModel extends LPDataModel {
}
