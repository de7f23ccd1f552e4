/*
 * Declares the room-signalling contract as two kinds of methods. The request and send methods take
 * models, IDs and primitives and return nothing, so any reply can only arrive through the stream
 * getters. The getters return RxJava streams: mostly Observable, Flowable where backpressure is
 * supported, and one ReplaySubject. Several getters share an element type, such as LPMediaModel,
 * LPJsonModel or LPResRoomTeamworkUserList, so a subscriber tells those events apart only by which
 * getter it used. getCurrentIpAddress has the same signature as the public method in LPWSServer.
 */
package com.zenberix.livecore.network;

import com.zenberix.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.zenberix.livecore.models.LPPresenterChangeModel;
import com.google.gson.JsonObject;
import com.zenberix.livecore.graffiti.shape.Shape;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.livecore.models.LPGraffitiShapeModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPSpeakInviteModel;
import com.zenberix.livecore.models.LPSurveyAnswerModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.responsedebug.LPResRoomDebugModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResHandsUpModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteAllModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPreviousSurveyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomStageListModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomSurveyReceiveModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomSurveyStatisticWrapModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomTeamworkBroadcastResult;
import com.zenberix.livecore.models.roomresponse.LPResRoomTeamworkMediaInvite;
import com.zenberix.livecore.models.roomresponse.LPResRoomTeamworkUserList;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserInModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.zenberix.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.zenberix.livecore.models.roomresponse.LPSetNextStageModel;
import com.zenberix.livecore.models.roomresponse.LPStopStreamModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public interface RoomServer {
    /**
     * Apply carries the student's model and a seat number; pick below adds an int auth value
     * before the seat.
     */
    void requestStuMicrollApply(final LPUserModel stuUserModel, final int seatId);

    void requestStuMicrollPick(final LPUserModel stuUserModel, final int auth, int seatId);

    /**
     * Cancel names only the user model, with no seat.
     */
    void requestStuMicrollApplyCancel(final LPUserModel stuUserModel);

    /**
     * Hang-on and hang-off both identify the user by a userNumber string, not a model.
     */
    void requestHangOn(final String userNumber);

    void requestHangOff(final String userNumber);

    /**
     * Publish, start-talk publish and republish all take the whole LPMediaModel.
     */
    void requestMediaPublish(final LPMediaModel mediaModel);

    void requestStartTalkMediaPublish(final LPMediaModel mediaModel);

    /**
     * 查看自己是否还在，在线获取
     */
    void requestUserState(String userNumber);

    /**
     * 分页获取用户
     */
    void requestUserMore(final int userPageSize, final boolean isGreatHub);

    /**
     * 主动查询在线用户列表
     */
    void requestUserActive();

    /**
     * The survey is named only by its id string.
     */
    void requestPreviousSurvey(String surveyId);

    /**
     * 主动请求{@link LPResRoomDocAllModel}
     */
    void requestDocAll();

    /**
     * 主动请求{@link LPResRoomShapeMultipleModel} 根据docId与page获取，并返回docId与page所对应域的shape数据
     */
    void requestShapeAll(String docId, int page);

    /**
     * 点名
     */
    void responseRollCall();

    /**
     * 认证
     */
    void requestBrushAuthInfo(String classId, String userId);

    /**
     * 认证
     */
    void requestBrushAuthAdd(String classId, String userId, LPGraffitiShapeModel body);

    /**
     * Update takes a Shape and delete takes an array of strings, while add takes an
     * LPGraffitiShapeModel. All three are keyed by classId and userId.
     */
    void requestBrushAuthUpdate(String classId, String userId, Shape body);

    void requestBrushAuthDelete(String classId, String userId, String[] body);

    /**
     * 主动请求讨论组列表
     */
    void requestStageUserList();

    /**
     * 请求添加shape，根据{@link Shape#getType()}确定需要添加的shape类型
     */
    void requestShapeAdd(LPResRoomShapeSingleModel model);

    /**
     * 请求shape移除，根据{@link Shape#getShapeIds()}确定需要移除的shapeIds
     */
    void requestShapeDel(LPResRoomShapeDelModel model);

    /**
     * Uses the same docId-plus-page pair as requestShapeAll.
     */
    void requestPageChange(String docId, int page);

    /**
     * Delete needs only the id, while add below takes the whole LPDocumentModel.
     */
    void requestDocDel(final String docId);

    void requestDocAdd(LPDocumentModel docModel);

    void sendSurveyAnswer(LPSurveyAnswerModel answerModel);

    /**
     * The result is passed as a bare int.
     */
    void sendSpeakInviteRes(final int result);

    /**
     * Both durations are longs; their unit is not fixed by this signature.
     */
    void sendClassTime(final long startDuration, final long totalDuration);

    /**
     * Hands-up and its cancel both take a userId string.
     */
    void requestUserHandsUp(final String userId);

    void requestUserHandsUpCancel(final String userId);

    /**
     * Takes no arguments, so which notice is meant is left to the implementer.
     */
    void requestNotice();

    void requestMediaRepublish(LPMediaModel mediaModel);

    /**
     * 答题卡，检测学生作答情况
     */
    void sendQuizReq(String number);

    /**
     * The submission goes as a string that the caller has already built, not as a model.
     */
    void sendQuizSubmit(String submitContent);

    /**
     * The cache entry is chosen by a key string; LPJsonModel events from
     * getObservableOfBroadcastCache share no parameter with it here.
     */
    void requestBroadcastCache(String key);

    void requestMediaRemoteControlTrigger(LPResRoomMediaControlModel mediaControlModel);

    /**
     * Both the target and the mute setting are plain strings.
     */
    void requestAudioMuteCache(String targetId, String muteDefinition);


    /**
     * A ReplaySubject gives each new subscriber every earlier item, and as a Subject it also
     * accepts onNext calls from whoever holds it.
     */
    ReplaySubject<String> getObservableOfAllNotify();

    /**
     * observable of socket logger event
     */
    Observable<String> getObservableOfHubbleEvent();

    /**
     * observable of class switch
     */
    Observable<LPResRoomModel> getObservableOfClassSwitch();

    /**
     * observable of user login more
     */
    Observable<LPResRoomLoginConflictModel> getObservableOfLoginConfict();

    /**
     * observable of user in
     */
    Flowable<LPResRoomUserInModel> getObservableOfUserIn();

    /**
     * observable of user out
     */
    Flowable<LPResRoomUserOutModel> getObservableOfUserOut();

    /**
     * observable of user count change
     */
    Flowable<LPResRoomUserCountModel> getObservableOfUserCountChange();

    /**
     * observable of more user data
     */
    Observable<LPResRoomUserMoreModel> getObservableOfUserMore();

    /**
     * observable of show user list change
     */
    Observable<LPResRoomStageListModel> getObservableOfUserStageChange();

    /**
     * observable of grant limit
     */
    Observable<LPResRoomUserStateModel> getObservableOfUserState();

    /**
     * observable of docs
     */
    Flowable<LPResRoomDocAllModel> getObservableOfDocAll();

    /**
     * observable of add doc action
     */
    Flowable<LPResRoomDocAddModel> getObservableOfDocAdd();

    /**
     * observable of del doc action
     */
    Flowable<LPResRoomDocDelModel> getObservableOfDocDel();

    /**
     * observable of page change action
     */
    Flowable<LPResRoomPageChangeModel> getObservableOfPageChange();

    /**
     * observable of signal recieved
     */
    Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuthInfo();

    /**
     * observable of auth recieved
     */
    Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuth();

    /**
     * observable of signal recieved
     */
    Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate();

    /**
     * observable of add signal recieved
     */
    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd();

    /**
     * observables of items recieved
     */
    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser();

    /**
     * observables of items recieved
     */
    Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel();

    /**
     * observable of shape
     */
    Observable<LPResRoomShapeMultipleModel> getObservableOfShapeAll();

    // 更新连麦申请结果
    Observable<LPResRoomMicrollApplyModel> getObservableOfMicrollApplyRes();

    //更改连麦顺序
    Observable<LPResRoomMicrollOrderUpdate> getObservableOfMicrollOrderUpdate();

    // 同意连麦申请
    Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPick();

    // 同意连麦申请
    Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPickNotice();

    /**
     * 连麦开始时间通知
     */
    Observable<LPResRoomMicrollStartModel> getObservableOfMicrollStart();

    /**
     * observable of command
     */
    Observable<LPResRoomDebugModel> getObservableOfCommandReceive();

    /**
     * observable of survey received
     */
    Observable<LPResRoomSurveyReceiveModel> getObservableOfSurveyReceived();

    /**
     * observables of item recieved
     */
    Observable<LPResRoomSurveyStatisticWrapModel> getObservableOfSurveyStatistic();

    /**
     * Element type LPSpeakInviteModel; sendSpeakInviteRes takes an int result, not this model.
     */
    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    // 本场课开始
    Observable<LPResRoomClassStartModel> getObservableOfClassStart();

    // 本场课结束
    Observable<LPResRoomClassEndModel> getObservableOfClassEnd();

    // 免打扰命令
    Observable<LPResMuteCacheModel> getObservableOfMuteCache();

    /**
     * Muting one user and muting all use separate model types, so they are separate streams.
     */
    Observable<LPResMuteUserModel> getObservableOfMuteUser();

    Observable<LPResMuteAllModel> getObservableOfMuteAll();

    /**
     * 获取直播间开关类型切换
     */
    Observable<LPResRoomLinkTypeChangeModel> getObservableOfLinkTypeChange();

    /**
     * 获取流移除通知
     */
    Observable<LPStopStreamModel> getObservableOfStopStream();

    /**
     * 返回以前未应答的问卷
     */
    Observable<LPResRoomPreviousSurveyModel> getObservableOfPreviousSurvey();

    /**
     * 互动媒体发布---媒体流发布收发
     */
    Flowable<LPMediaModel> getObservableOfMedia();

    /**
     * Republish, teamwork publish, getObservableOfMedia and getObservableOfCommonMediaPublish all
     * emit LPMediaModel, and only the getter tells them apart.
     */
    Flowable<LPMediaModel> getObservableOfMediaRepublish();

    Flowable<LPMediaModel> getObservableOfTeamworkMediaPublish();

    /**
     * getObservableOfTeamworkUserList emits this same type.
     */
    Observable<LPResRoomTeamworkUserList> getObservableOfTeamworkUserListChange();

    /**
     * 获取广播数据---包括服务器下发的"服务器端广播"和"客户端发送的广播"
     */
    Flowable<LPJsonModel> getObservableOfBroadcastCache();

    /**
     * 获取远程行为消息
     */
    Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControl();

    /**
     * 设置下一阶段--讨论后答题
     */
    Observable<LPSetNextStageModel> getObservableOfSetNextStage();

    //模拟测试
    Flowable<LPMockClearCacheModel> getObservableOfMockClearCache();

    /**
     * 后端推送发布流
     */
    Flowable<LPMediaModel> getObservableOfCommonMediaPublish();

    // 请求获取小班课或者混合小班课老师列表
    Observable<LPResRoomTeamworkUserList> getObservableOfTeamworkUserList();

    //答题器
    Observable<LPResRoomTeamworkBroadcastResult> getObservableOfTeamworkQuizResult();

    //断开大讲堂通知
    Observable<LPRoomForbidChatModel> getObservableOfForbidChat();

    //连麦通知
    Observable<LPResRoomTeamworkMediaInvite> getObservableOfTeamworkMediaInvite();

    //演示者清除所有缓存事件
    Observable<LPResRoomModel> getObservableOfPresenterClear();

    /**
     * Emits LPPresenterChangeModel, while presenter clear uses the general LPResRoomModel.
     */
    Observable<LPPresenterChangeModel> getObservableOfPresenterChange();

    Observable<LPResRoomGiftReceiveModel> getObservableOfGiftReceive();

    /**
     * The model type carries only a code.
     */
    Observable<LPResRoomCodeOnlyModel> getObservableOfCallService();

    //连麦通知结束
    Observable<LPResRoomTeamworkMediaInvite> getObservableOfTeamworkMediaInviteClose();

    //答题通知
    Observable<LPJsonModel> getObservableOfQuizEnd();

    /**
     * The quiz streams emit LPJsonModel, which holds the frame's raw JsonObject, so subscribers
     * read the fields themselves.
     */
    Observable<LPJsonModel> getObservableOfQuizRes();

    Observable<LPJsonModel> getObservableOfQuizStart();

    Observable<LPJsonModel> getObservableOfQuizSolution();

    //上课时显示公告
    Observable<LPResRoomNoticeModel> getObservableOfNoticeChange();

    //公告菜单栏点击公告
    Observable<LPResRoomNoticeModel> getObservableOfNotice();

    //接收广播
    Observable<LPJsonModel> getObservableOfBroadcastReceive();

    //本场课非自定义消息
    Observable<LPJsonModel> getObservableOfMultiCastReceive();

    //更新活跃用户列表
    Observable<LPResRoomActiveUserListModel> getObservableOfUserActive();

    //获取连麦
    Observable<LPResHandsUpModel> getObservableOfUserHandsUpReq();

    //连麦相关通知
    Observable<LPResHandsUpModel> getObservableOfUserHandsUpCancel();

    /**
     * Publish, list and send requests each name a target avatarId.
     */
    void requestTeamworkMediaPublish(LPMediaModel mediaModel, String avatarId);

    /**
     * Takes no arguments; the event alone is the message.
     */
    void sendSwitchToBackgroundEvent();

    void requestTeamworkUserList(String avatarId);

    /**
     * The JsonObject is passed as built by the caller, with no model in between.
     */
    void requestTeamworkSend(String avatarId, JsonObject jsonObject);

    /**
     * One user ID with separate audio and video flags, so both states are set in a single call.
     */
    void sendRemoteControl(String userID, boolean audio_on, boolean video_on);

    //请求greathub上讲台，用于获取回调
    Observable<LPResRoomStageListModel> getObservableOfUserStage();

    /**
     * A class that extends LPWSServer inherits a public method with this exact signature, so it
     * meets this method without redeclaring it.
     */
    String getCurrentIpAddress();
}
