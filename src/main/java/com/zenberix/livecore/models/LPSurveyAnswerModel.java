/*
 * Carries one survey answer: its id, the answerer's name and avatar, the chosen options and an
 * answer type, all set at once through the constructor.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's answer to a survey question, sent under "survey_list".
 */
public class LPSurveyAnswerModel extends LPDataModel {

    @SerializedName("id")
    public int answerId;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("options")
    public List<String> options;

    @SerializedName("answer_type")
    public int answerType;

    public LPSurveyAnswerModel(int answerId, String name, String avatar, List<String> options, int answerType) {
        this.answerId = answerId;
        this.name = name;
        this.avatar = avatar;
        // The list is stored as passed, so later changes by the caller show up here.
        this.options = options;
        this.answerType = answerType;
    }
}
