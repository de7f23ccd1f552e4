/*
 * Declares the playback room contract. Part of it drives the replay and binds it to the legacy
 * player view. The rest is the room-facing surface a live room exposes, so screens written against
 * the live view models can also read a replay. Events come as RxJava 2 Observables, and most view
 * models come from getters. The PPT and shape view models are obtained by passing in the caller's
 * fragment or receiver callback. Entering is asynchronous and reports through an LPLaunchListener,
 * the same listener type switchRoom takes.
 */
package com.zenberix.player.playback;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.OnLiveRoomListener;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.listener.OnPhoneRollCallListener;
import com.zenberix.livecore.manager.LPNotificationManager;
import com.zenberix.livecore.models.LPCheckRecordStatusModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPKVModel;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPSpeakInviteModel;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.models.imodels.IForbidChatModel;
import com.zenberix.livecore.models.imodels.IFreeCallResultModel;
import com.zenberix.livecore.models.imodels.IGiftModel;
import com.zenberix.livecore.models.imodels.ILoginConflictModel;
import com.zenberix.livecore.models.imodels.IUserInModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.responsedebug.LPResRoomDebugModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.zenberix.livecore.viewmodels.ChatVM;
import com.zenberix.livecore.viewmodels.DocListVM;
import com.zenberix.livecore.viewmodels.OnlineUserVM;
import com.zenberix.livecore.viewmodels.PPTVM;
import com.zenberix.livecore.viewmodels.QuizVM;
import com.zenberix.livecore.viewmodels.ShapeVM;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;
import com.zenberix.livecore.viewmodels.SurveyVM;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPRecorder;
import com.zenberix.player.BJPlayerView;
import com.zenberix.player.playback.mocklive.OnPlayerListener;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

/**
 * A playback room: a recorded class replayed into the live room's view models (chat, documents,
 * PPT, shapes, users) in step with a bound player view. Built by {@link LivePlaybackSDK}; the
 * members a live room has and a replay has not (recording, gifts, class start...) answer nothing.
 */
public interface PBRoom {
    // playback
    void enterRoom(LPLaunchListener listener);

    void bindPlayerView(BJPlayerView playerView);

    void play();

    void pause();

    boolean isPlaying();

    /**
     * toSec is an int of seconds, whereas IMediaPlayer.seekTo takes a long.
     */
    void seekTo(int toSec);

    /**
     * A float speed, the same type IMediaPlayer.setSpeedUp takes.
     */
    void speedUp(float speedUp);

    String getAudioUrl();

    String getVideoUrl();

    String getPackageSignalFile();

    void setOnPlayerListener(OnPlayerListener listener);

    Observable<Boolean> getObservableOfVideoStatus();

    /**
     * Has the same String-to-String shape as PBRoomData.expressionFiles, which maps an expression
     * key to a local image path.
     */
    HashMap<String, String> getExpressionFiles();

    boolean isPlayBackOffline();

    /**
     * Has the same shape as PBRoomData.pptFiles, which maps a PPT image name to its local path.
     */
    HashMap<String, String> tryLocalPPTFile();

    // room
    void setOnLiveRoomListener(OnLiveRoomListener listener);

    /**
     * LPRecorder and LPPlayer both come from the livecore wrapper package.
     */
    LPRecorder getRecorder();

    LPPlayer getPlayer();

    IUserModel getCurrentUser();

    IUserModel getTeacherUser();

    IUserModel getPresenterUser();

    SpeakQueueVM getSpeakQueueVM();

    ChatVM getChatVM();

    DocListVM getDocListVM();

    OnlineUserVM getOnlineUserVM();

    LPNotificationManager getNotificationManager();

    PPTVM newPPTVM(PPTVM.LPPPTFragmentInterface fragmentInterface);

    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener receiverListener);

    int getAutoStartCloudRecordStatus();

    SurveyVM getSurveyVM();

    QuizVM getQuizVM();

    void quitRoom();

    boolean isLiveRoom();

    void sendGift(float giftId, int number);

    Observable<IGiftModel> getObservableOfGift();

    Observable<IFreeCallResultModel> requestFreeCall();

    void requestRuntimeInfo(String paramName, String paramValue);

    void requestLinkInfo(String appName, String packageName);

    Observable<IUserInModel> getObservableOfUserIn();

    Observable<String> getObservableOfUserOut();

    Observable<LPResRoomUserCountModel> getObservableOfUserNumberChange();

    /**
     * RxJava 2 forbids null items and null is Void's only value, so this stream can only complete
     * or fail and never delivers an item.
     */
    Observable<Void> getObservableOfClassSwitch();

    void requestClassStart();

    Observable<Object> getObservableOfClassStart();

    void requestClassEnd();

    Observable<Object> getObservableOfClassEnd();

    Observable<LPResRoomDebugModel> getObservableOfDebug();

    Observable<ILoginConflictModel> getObservableOfLoginConflict();

    Observable<Boolean> getObservableOfCloudRecordStatus();

    void requestCloudRecord(boolean cloudRecord);

    Observable<Boolean> getObservableOfForbidAllChatStatus();

    void requestForbidAllChat(boolean forbidAllChat);

    boolean getForbidStatus();

    boolean getSelfForbidStatus();

    boolean getCloudRecordStatus();

    LPConstants.LPMediaType getRoomMediaType();

    Observable<IAnnouncementModel> getObservableOfAnnouncementChange();

    void requestAnnouncement();

    void changeRoomAnnouncement(String title, String content);

    void forbidChat(IUserModel toUser, long time);

    Observable<IForbidChatModel> getObservableOfForbidChat();

    Observable<Boolean> getObservableOfIsSelfChatForbid();

    void setOnRollCallListener(OnPhoneRollCallListener onPhoneRollCallListener);

    Observable<LPKVModel> getObservableOfBroadcast();

    /**
     * This is a Void stream like the class switch one, so in RxJava 2 it carries no items, only
     * completion or an error.
     */
    Observable<Void> getObservableOfReconnected();

    String getRoomTitle();

    long getRoomId();

    LPConstants.LPRoomType getRoomType();

    boolean isClassStarted();

    String getCustomerSupportDefaultExceptionMessage();

    LPEnterRoomNative getEnterRoomConfig();

    boolean isQuit();

    Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed();

    boolean getForbidRaiseHandStatus();

    Observable<Boolean> getObservableOfForbidRaiseHand();

    void requestForbidRaiseHand(boolean forbidRaiseHand);

    boolean getAutoOpenCameraStatus();

    Observable<Boolean> getObservableOfShareDesktop();

    Observable<LPJsonModel> getObservableOfIFrameOperation();

    Observable<Boolean> getObservableOfPlayMedia();

    /**
     * The partner config type is nested in LPEnterRoomNative, the type getEnterRoomConfig returns.
     */
    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    void sendSpeakInvite(int appId);

    /**
     * LivePlayer comes from a separate player package, not from the livecore wrapper that
     * getPlayer's LPPlayer belongs to.
     */
    LivePlayer getLivePlayer();

    void sendJSCommonRoomRequest(String toAppId);

    /**
     * Unlike the other streams, this one is a ReplaySubject. A late subscriber first receives
     * every string emitted before it subscribed and then the new ones.
     */
    ReplaySubject<String> getObservableOfJSNotifier();

    /**
     * There are two login models here: LPLoginModel from the core models and LPResRoomLoginModel
     * from the room response models.
     */
    LPLoginModel getJSInfoMS();

    LPResRoomLoginModel getJSInfoRS();

    void switchRoom(LPLaunchListener listener);
}
