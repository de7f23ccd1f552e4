/*
 * Adapts the room server's survey streams to SurveyVM's interface types and sends answers and
 * history requests to the server. The receive and statistic streams are mapped anew on every call.
 * The previous-survey stream is built once and reused until destroy() clears it.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPSurveyAnswerModel;
import com.zenberix.livecore.models.imodels.IPreviousSurveyModel;
import com.zenberix.livecore.models.imodels.ISurveyReceiveModel;
import com.zenberix.livecore.models.imodels.ISurveyStatisticModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPreviousSurveyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomSurveyReceiveModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomSurveyStatisticWrapModel;
import com.zenberix.livecore.viewmodels.SurveyVM;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class LPSurveyViewModel extends LPBaseViewModel implements SurveyVM {

    /**
     * Created lazily by the first requestPreviousSurvey call, so later calls return the same
     * Observable instance.
     */
    private Observable<IPreviousSurveyModel> previousSurveyObservable;

    public LPSurveyViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
    }

    @Override
    public Observable<IPreviousSurveyModel> requestPreviousSurvey(String onlineUserId) {
        if (previousSurveyObservable == null) {
            previousSurveyObservable = getLPSDKContext().getRoomServer().getObservableOfPreviousSurvey().map(new Function<LPResRoomPreviousSurveyModel, IPreviousSurveyModel>() {
                @Override
                public IPreviousSurveyModel apply(LPResRoomPreviousSurveyModel lpResRoomPreviousSurveyModel) {
                    return lpResRoomPreviousSurveyModel;
                }
            });
        }
        // The request is sent on every call, even when the observable is reused. The reply is
        // delivered through the returned stream.
        getLPSDKContext().getRoomServer().requestPreviousSurvey(onlineUserId);
        return previousSurveyObservable;

    }

    @Override
    public Observable<ISurveyReceiveModel> getObservableOfSurveyReceive() {
        // Each call builds a new mapped Observable over the server stream. The model is passed
        // through unchanged, typed as the interface.
        return getLPSDKContext().getRoomServer().getObservableOfSurveyReceived().map(new Function<LPResRoomSurveyReceiveModel, ISurveyReceiveModel>() {
            @Override
            public ISurveyReceiveModel apply(LPResRoomSurveyReceiveModel lpResRoomSurveyReceiveModel) {
                return lpResRoomSurveyReceiveModel;
            }
        });
    }


    @Override
    public void sendAnswer(int answerId, String name, String avatar, List<String> options, int answerType) {
        // The arguments are packed into one model in constructor order and sent without any
        // checks.
        LPSurveyAnswerModel answerModel = new LPSurveyAnswerModel(answerId, name, avatar, options, answerType);
        getLPSDKContext().getRoomServer().sendSurveyAnswer(answerModel);
    }

    @Override
    public Observable<ISurveyStatisticModel> getObservableOfAnswerStatistic() {
        return getLPSDKContext().getRoomServer().getObservableOfSurveyStatistic().map(new Function<LPResRoomSurveyStatisticWrapModel, ISurveyStatisticModel>() {
            @Override
            public ISurveyStatisticModel apply(LPResRoomSurveyStatisticWrapModel lpResRoomSurveyStatisticWrapModel) {
                // Only the nested statisticModel is emitted. In RxJava 2, a null here ends the
                // stream with a NullPointerException.
                return lpResRoomSurveyStatisticWrapModel.statisticModel;
            }
        });
    }

    @Override
    public void destroy() {
        // Only the cached reference is dropped, because this class holds no subscriptions. The
        // next requestPreviousSurvey rebuilds the observable.
        previousSurveyObservable = null;
    }
}
