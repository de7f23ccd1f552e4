/*
 * Survey question with its order, text, options and answer count, read by Gson.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.ISurveyModel;
import com.zenberix.livecore.models.imodels.ISurveyOptionModel;

import java.util.ArrayList;
import java.util.List;

public class LPSurveyModel implements ISurveyModel {

    public int order;
    public String question;
    @SerializedName("option_list")
    public List<LPSurveyOptionModel> optionList;
    @SerializedName("answer_count")
    public int answerCount;

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public String getQuestion() {
        return question;
    }

    /**
     * Returns a new list so the element type can widen to ISurveyOptionModel; changes to that list
     * don't touch optionList.
     */
    @Override
    public List<ISurveyOptionModel> getOptionList() {
        return new ArrayList<>(optionList);
    }
}
