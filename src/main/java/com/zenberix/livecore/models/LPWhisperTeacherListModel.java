package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of whisper teachers, as web/chat/getUserList returns it.
 */
public class LPWhisperTeacherListModel extends LPDataModel {

    @SerializedName("list")
    public List<LPWhisperTeacherModel> teacherList;

    public List<LPWhisperTeacherModel> getTeacherList() {
        return teacherList;
    }
}
