package com.zenberix.livecore.models;

public class LPWhisperTeacherListModel extends LPDataModel {
}
