package com.zenberix.livecore.models;

public class LPShapeModel extends LPDataModel {
}
