/*
 * Declares a survey view model: sending an answer, requesting earlier surveys, observables for
 * received surveys and answer statistics, and destroy to release it.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.imodels.IPreviousSurveyModel;
import com.zenberix.livecore.models.imodels.ISurveyReceiveModel;
import com.zenberix.livecore.models.imodels.ISurveyStatisticModel;

import java.util.List;

import io.reactivex.Observable;

public interface SurveyVM {
    void sendAnswer(int answerId, String name, String avatar, List<String> options, int answerType);

    Observable<IPreviousSurveyModel> requestPreviousSurvey(String cntBody);

    Observable<ISurveyReceiveModel> getObservableOfSurveyReceive();

    Observable<ISurveyStatisticModel> getObservableOfAnswerStatistic();

    void destroy();
}
