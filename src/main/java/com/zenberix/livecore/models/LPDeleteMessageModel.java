package com.zenberix.livecore.models;

public class LPDeleteMessageModel extends LPDataModel {
}
