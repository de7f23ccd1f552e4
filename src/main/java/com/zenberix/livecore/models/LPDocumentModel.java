package com.zenberix.livecore.models;

public class LPDocumentModel extends LPDataModel {
}
