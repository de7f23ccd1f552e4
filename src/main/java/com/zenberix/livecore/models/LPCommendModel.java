package com.zenberix.livecore.models;

public class LPCommendModel extends LPDataModel {
}
