/*
 * Gives a quiz UI the room server's quiz events and a way to send back quiz messages. The four
 * quiz observables are returned from the room server unchanged, and sendSubmit and sendReq forward
 * straight to it; no state is kept here.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.viewmodels.QuizVM;

import io.reactivex.Observable;

public class LPQuizViewModel extends LPBaseViewModel implements QuizVM {

    public LPQuizViewModel(LPSDKContext LPSDKContext) {
        super(LPSDKContext);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizStart() {
        // Each getter returns the room server's stream directly, with no scheduler or filtering
        // added.
        return getLPSDKContext().getRoomServer().getObservableOfQuizStart();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizEnd() {
        return getLPSDKContext().getRoomServer().getObservableOfQuizEnd();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizSolution() {
        return getLPSDKContext().getRoomServer().getObservableOfQuizSolution();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizRes() {
        return getLPSDKContext().getRoomServer().getObservableOfQuizRes();
    }

    @Override
    public void sendSubmit(String submitContent) {
        getLPSDKContext().getRoomServer().sendQuizSubmit(submitContent);
    }

    @Override
    public String getRoomToken() {
        return getLPSDKContext().getRoomToken();
    }

    @Override
    public void sendReq() {
        // Needs a current user, because the user's number is read without a null check and sent
        // with the quiz request.
        String userNumber = getLPSDKContext().getCurrentUser().getNumber();
        getLPSDKContext().getRoomServer().sendQuizReq(userNumber);
    }

    @Override
    public void destroy() {

    }

}
