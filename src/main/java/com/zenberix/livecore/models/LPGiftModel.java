package com.zenberix.livecore.models;

public class LPGiftModel extends LPDataModel {
}
