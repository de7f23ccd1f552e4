/*
 * Declares a quiz view model: request and submit calls, the room token, and observables of quiz
 * response, start, end and solution events.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.LPJsonModel;

import io.reactivex.Observable;

public interface QuizVM {

    void destroy();

    String getRoomToken();

    void sendSubmit(String answer);

    void sendReq();

    Observable<LPJsonModel> getObservableOfQuizRes();

    Observable<LPJsonModel> getObservableOfQuizStart();

    Observable<LPJsonModel> getObservableOfQuizEnd();

    Observable<LPJsonModel> getObservableOfQuizSolution();

}
