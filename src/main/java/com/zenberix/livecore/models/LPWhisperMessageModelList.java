package com.zenberix.livecore.models;

public class LPWhisperMessageModelList extends LPDataModel {
}
