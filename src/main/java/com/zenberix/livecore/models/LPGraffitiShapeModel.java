package com.zenberix.livecore.models;

public class LPGraffitiShapeModel extends LPDataModel {
}
