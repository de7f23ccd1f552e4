/*
 * Declares the public face of a joined live room. It gives access to two player and recorder
 * pairs, to the brush, chat, teamwork, online-user and speak-queue view models, and to user, group
 * and room settings. Room events reach callers as RxJava Observables, one per kind of event.
 * Actions such as hands-up requests, quitting, switching and reports are void calls.
 * requestGroupMap, setLiveDotInfo and submitFeedback return an Observable that carries their
 * result, and listeners are attached through setOnLiveRoomListener and
 * setOnRoomTypeChangeListener.
 */
package com.zenberix.livecore.context;

import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.listener.OnRoomTypeChangeListener;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPDotInfo;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPFeedbackInfo;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPKVModel;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.models.imodels.ILoginConflictModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync;
import com.zenberix.livecore.models.roomresponse.LPSetNextStageModel;
import com.zenberix.livecore.models.roomresponse.LPStageWindowMoveModel;
import com.zenberix.livecore.viewmodels.BrushVM;
import com.zenberix.livecore.viewmodels.ChatVM;
import com.zenberix.livecore.viewmodels.OnlineUserVM;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;
import com.zenberix.livecore.viewmodels.TeamworkVM;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.LPRecorder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;

public interface LiveRoom {

    // 房间类型
    LPRoomInfoData getRoomInfoData();

    /**
     * The type comes from the wrapper package, the same package as the LPPlayer and LPRecorder
     * returned below.
     */
    LPPlayerType getRoomEngineType();

    // manager
    LPHubbleManager getHubbleManager();

    /**
     * There are two pairs of the same types, getPlayer with getRecorder and getTeamworkPlayer with
     * getTeamworkRecorder, so media changes must pick the right pair.
     */
    LPPlayer getPlayer();

    LPRecorder getRecorder();

    LPPlayer getTeamworkPlayer();

    LPRecorder getTeamworkRecorder();

    // vm
    BrushVM getBrushVM();

    ChatVM getChatVM();

    TeamworkVM getTeamworkVM();

    OnlineUserVM getOnlineUserVM();

    SpeakQueueVM getSpeakQueueVM();

    // 获取用户信息
    LPSignalUserLoginModel getCurrentUser();

    /**
     * Returns the IUserModel interface, while LPSDKContext exposes the teacher as the concrete
     * LPUserModel.
     */
    IUserModel getTeacherUser();


    // 获取分组、用户分组设置
    LPGroupMapModel getGroupMap();

    /**
     * The synchronous getGroupMap returns a value now; this one delivers its result through the
     * Observable for the given room id.
     */
    Observable<LPGroupMapModel> requestGroupMap(String roomId);

    /**
     * Takes a whole LPGroupMapModel, not a single group or user entry.
     */
    void changeGroupMap(LPGroupMapModel groupMapModel);

    /**
     * Despite the get prefix this is a stream: window-move options arrive over time through the
     * Observable.
     */
    Observable<LPStageWindowMoveModel> getStageWindowMoveOption();

    // 获取房间设置
    String[] getShortcutReply();

    /**
     * Returns the concrete ArrayList, matching LPSDKContext.getQuickReplyExpression.
     */
    ArrayList<LPExpressionModel> getQuickReplyExpression();

    LPChatExtension getChatExtension();

    /**
     * Named changeExtension here but changeChatExtension on LPSDKContext, and it takes the same
     * LPChatExtension type.
     */
    void changeExtension(LPChatExtension extension);

    /**
     * A PublishSubject, so holders can emit quiz values as well as subscribe, and late subscribers
     * miss earlier values.
     */
    PublishSubject<Integer> getPublishSubjectOfQuiz();

    String getAVVersion();

    LPEnterRoomNative getEnterRoomConfig();

    void stopRSCheck();

    // public api
    void requestAnnouncement();

    /**
     * Hands-up and its cancel both take the student id as a String and return nothing, so any
     * outcome has to come through another channel.
     */
    void requestUserHandsUp(String studentId);

    void requestUserHandsUpCancel(String studentId);

    boolean isParentRoom();

    void quitRoom();

    /**
     * Unlike quitRoom, switching takes an LPLaunchListener, the same callback type
     * LPSDKContext.setLaunchListener accepts.
     */
    void switchRoom(LPLaunchListener launchListener);

    void setOnLiveRoomListener(OnLiveRoomListener onLiveRoomListener);

    void setOnRoomTypeChangeListener(OnRoomTypeChangeListener onRoomTypeChangeListener);

    //上报打点，内部自动做上报字段的替换
    void commonClickReport(HashMap<String, String> params);

    // 对应平台iframeLink日志
    void iFrameLinkReport(HashMap<String, String> params);

    //非公用日志上报
    void commonReport(String reportInfo);

    //欠费和禁用状态处理
    boolean getForbidStatus();

    /**
     * getForbidStatus and getSelfForbidStatus are separate flags; getObservableOfForbidByTeacher
     * delivers changes as events.
     */
    boolean getSelfForbidStatus();

    int getAudioType();

    /**
     * Both class times come back as String, so parsing and format checks fall to the caller.
     */
    String getClassEndTime();

    String getClazzStartTime();

    void requestExpression(String playIndex, int moduleId);

    Observable<Integer> getObservableOfAutoSwitchRoom();

    Observable<Boolean> getObservableOfStreamStatus();

    Observable<IMediaModel> getObservableOfFastVideoUser();

    /**
     * getCloudRecordStatus reads the flag now, while this Observable and the broadcast one deliver
     * changes. getAutoStartCloudRecordStatus is an int, so it can hold more than two states.
     */
    Observable<Boolean> getObservableOfCloudRecordStatus();

    boolean getCloudRecordStatus();

    int getAutoStartCloudRecordStatus();

    Observable<Boolean> getObservableOfCloudRecordStatusBroadcast();

    Observable<IAnnouncementModel> getObservableOfAnnouncementChange();

    Observable<Boolean> getObservableOfPlayMedia();

    Observable<Boolean> getObservableOfShareDesktop();

    Observable<Boolean> getObservableOfForbidByTeacher();

    /**
     * Same element type as LPSDKContext.getLpLaunchStepObservable: launch steps as strings.
     */
    Observable<String> getObservableOfLaunchSteps();

    Observable<LPJsonModel> getObservableOfClassBell();

    // 音画同步(旧音画同步)
    Observable<LPJsonModel> getObservableOfIFrameOperation();

    // 音画同步(新音画同步)
    Observable<LPJsonModel> getObservableOfIFrameCacheOperation();

    Observable<LPSetNextStageModel> getObservableOfSetNextStage();

    Observable<String> getObservableOfClassSwitch();

    // 表示开始上下课
    Observable<String> getObservableOfClassStart();

    Observable<String> getObservableOfClassEnd();

    /**
     * Login conflicts arrive as ILoginConflictModel events rather than through
     * OnLiveRoomListener.onError.
     */
    Observable<ILoginConflictModel> getObservableOfLoginConflict();

    Observable<Boolean> getObservableOfForbidAllChatStatus();

    Observable<LPKVModel> getObservableOfBroadcast();

    Observable<LPVideoSizeModel> getObservableOfVideoSizeChange();

    Observable<LPJsonModel> getObservableOfStudyRoomTypeChange();

    Observable<LPResRoomTimerSync> getObservableOfTimerSync();

    Observable<LPRoomMicrollEndModel> getObservableOfMicrollEnd();

    Observable<LPResRoomMicrollStartModel> getObservableOfMicrollStart();

    /**
     * setLiveDotInfo and submitFeedback give their result as an LPShortResult inside the returned
     * Observable, so a caller must subscribe to read it.
     */
    Observable<LPShortResult> setLiveDotInfo(LPDotInfo dotInfo);

    Observable<LPShortResult> submitFeedback(LPFeedbackInfo feedbackInfo);

    /**
     * Both dot markers take no arguments, so whatever they record comes from the room's own state.
     */
    void markDotTypeRepeatEvent();

    void markDotEvent();

    /**
     * The student uplink report is switched by this close and start pair, with no getter to query
     * its state.
     */
    void closeStudentUpLinkReport();

    void startStudentUpLinkReport();

}
