/*
 * Survey question given by its order, question text and option list.
 */
package com.zenberix.livecore.models.imodels;

import java.util.List;

public interface ISurveyModel {
    int getOrder();

    String getQuestion();

    List<ISurveyOptionModel> getOptionList();
}
