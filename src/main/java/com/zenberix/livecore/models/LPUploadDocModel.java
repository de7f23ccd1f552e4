package com.zenberix.livecore.models;

public class LPUploadDocModel extends LPDataModel {
}
