/*
 * Declares the one callback surface a room screen gives its presenters: room access, navigation,
 * messages, permission checks, reporting and view placement. A presenter receives it through
 * setRouter. GlobalPresenter, for example, reads getLiveRoom and then answers room events by
 * calling the show, notify and view methods declared here, and those event calls arrive on the
 * main thread.
 */
package com.baijiahulian.live.ui.activity;

import android.graphics.Bitmap;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.network.ILiveWebServer;
import com.google.gson.JsonObject;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMicrollActiveUserModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomStageModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;

import java.util.HashMap;
import java.util.Map;

/**
 * What the room screen (BaseLiveRoomView, the flow LiveRoomRouterBridge, the study, teamwork and
 * mentoring rooms) offers to the presenters and views inside it. Presenters get it as their
 * BaseRouter and cast it to this type.
 */
public interface LiveRoomRouterListener extends BaseRouter {

    /**
     * GlobalPresenter treats null as no room yet: it then listens to nothing, and its link reports
     * do nothing.
     */
    LiveRoom getLiveRoom();

    void setLiveRoom(LiveRoom liveRoom);

    void navigateToMain();

    void clearScreen();

    void navigateToCommendIFrameOperation(String operationkey);

    boolean isTeacherOrAssistant();

    String[] getShortcutReply();

    /**
     * Receives GlobalPresenter's fixed prompt texts, such as invitations to speak and stage
     * changes.
     */
    void showMessage(String message);

    void showError(LPError error);

    void showMessageClassEnd();

    void showMessageClassStart();

    /**
     * isForbidAllChat is true for the whole-class forbid event and false for the teacher-forbid
     * event.
     */
    void showMessageForbidChat(boolean isOn, boolean isForbidAllChat);

    void doReEnterRoom();

    void doAutoSwitchRoom();

    void doHandleErrorNothing();

    /**
     * GlobalPresenter calls one of these six per media change. When audio and video move in
     * opposite directions, it calls one open and one close method instead of an AV method.
     */
    void showMessageTeacherOpenAudio();

    void showMessageTeacherOpenVideo();

    void showMessageTeacherOpenAV();

    void showMessageTeacherCloseAV();

    void showMessageTeacherCloseAudio();

    void showMessageTeacherCloseVideo();

    void showMessageTeacherEnterRoom();

    void showMessageTeacherExitRoom();

    /**
     * Called when the teacher video goes off, including the removal step of each active-users
     * replay.
     */
    void removeFullScreenView();

    /**
     * Receives the view from getPresenterView after the teacher video has been played into it.
     */
    void setFullScreenView(View view);

    void attachLocalAudio();

    void resizeFullScreenWaterMark(LPVideoSizeModel videoSize);

    void showDebugBtn();

    LiveSDKWithUI.LPClientType getClientType();

    void superFinish();

    /**
     * GlobalPresenter passes true on each class switch event.
     */
    void showClassSwitch(boolean isSwitch);

    void showWaitLoading(LPConstants.WaitType waitType);

    void dismissWaitLoading();

    void iFrameOperation(LPJsonModel operationModel);

    void commonClickReport(HashMap<String, String> params);

    void refreshRoom();

    LiveSDKWithUI.LPRoomParam getRoomParam();

    /**
     * The view that GlobalPresenter plays the teacher's video into, outside the TEAMWORK template.
     */
    LPPlayerView getPresenterView();

    void closeAllPlayingAV();

    LPGroupMapModel getGroupMap();

    boolean isParentRoom();

    ConstraintLayout getNewLogView();

    ILiveWebServer getILiveWebServer();

    void notifyCloudRecordBroadcastStatusChange(boolean isBroadcasting);

    void userActiveMicrollStart(LPMicrollActiveUserModel mediaModel);

    void roomMicrollStart(int rollingType, String microllId);

    void roomMicrollEnd(LPRoomMicrollEndModel mediaModel);

    void startTalkOperation(LPJsonModel operationModel);

    boolean getIsOpenStartTalk();

    void removeStartTalk();

    void reportCloudRecordStatus(Boolean classBegin);

    void goldCoinsIncrease(int connectType, int state);

    /**
     * time is the number of seconds left, once per second. isOver is true only on the last call,
     * with time 0, and a start already passed yields that single call at once.
     */
    void showClassStartTimeCountDown(long time, boolean isOver);

    void onCastScreen();

    void notifyNewAnnouncement(IAnnouncementModel announcementModel);

    boolean isGoneMarkDot();

    boolean isSupportShare();

    boolean isSupportAirplay();

    boolean isSupportCallServicePhone();

    void navigateToMenu(boolean isOpen);

    void sendResultMsg(String resultMsg);

    boolean getVisibilityOfShareBtn();

    void showHuiyinDebugPanel();

    void showStreamDebugPanel();

    void showExit();

    String getEnterUserNumber();

    void commonDataCallBack(JsonObject data);

    String getIFramePublicParams(String width, String height);

    void showMarkOption();

    void markDotSuccess();

    void iframeLinkReport(String reportInfo);

    void clickReport(String clickInfo);

    void snapshot(String snapshotInfo);

    void onFeedbackClick();

    void onEyeCareStateChange(boolean isEyeCare);

    void chatOption(boolean isOn);

    void isClearScreen();

    void changeExtension(LPChatExtension extension);

    void dismissAnnouncementNotice();

    String getPhoneNumber();

    void getEmojiList();

    Map<String, LiveSDKWithUI.Sticker> getEmojiMap();

    void changeCameraStatus(boolean isOpen);

    void setIsCanOpenMic(boolean isCanOpen);

    void sendImageMessage(String imagePath);

    void sendVideoSnap(Bitmap bitmap);

    void setDrawBoard(LPResRoomBrushAuthInfo brushAuthInfo);

    void setBrushAuthInfo(LPResRoomBrushAuthInfo brushAuthInfo);

    void userStageOption(LPResRoomStageModel stageModel, boolean isOn);

    void relocateVideoFragment();

    void showMicrophoneHint(String hint);

    void checkPermissionGuide();

    void checkCameraMicPermissionStatus();

    void iframeLinkReportCallBack(String reportInfo);

    void changeDNDModeStatus(boolean isOn);

    void onStudyRoomTypeChange(int roomType);

    void setIsRequestPermission();

    void navigateToEmojiInput();

    void chooseRankingList();

    void notifyStreamStatus(boolean isStreaming);

    /**
     * Same contract as showClassStartTimeCountDown, driven by a given number of seconds instead of
     * a start time.
     */
    void startStudyRoomTimeCountDown(long time, boolean isOver);

    void addStudyCoin(int coinCount, String coinType, String coinSource);

    void studyRoomReport(String report);

    void unClearScreen();

    void navigateToMessageInput();

    void navigateToShare();

    void navigateToAnnouncement();

    void navigateToSetting();

    void quickReplyOption(boolean isOn);

    void setCastScreenMode(boolean isCastScreen);

    void showSavePicDialog(byte[] picBytes);

    void realSaveBmpToFile(byte[] bmpBytes);

    void showKeyBoardInput(LPConstants.InputType msg, String type);

    void saveKeyBoardInput(String msg, LPConstants.InputType type);

    void showBigChatPic(String picUrl);

    void showPureForbidMessage(String message);

    /**
     * The teacher media state the screen keeps; GlobalPresenter holds its own copy through
     * setTeacherMedia.
     */
    void saveTeacherMediaStatus(IMediaModel model);

    void notifyNextStageChange();

    void notifyStartTimeCountDown();

    void notifyAlarmClockStatusChange(LPResRoomTimerSync timerSync);

    void notifySwitchDownLinkType();

    /**
     * Called instead of setFullScreenView when LiveSDK.templateType is TEAMWORK and the teacher
     * video goes on.
     */
    void notifyTeamworkInitTeacherVideos();

    void notifyTeamworkMicrollPick();

    void notifyTeamworkMicrollDownOrEnd();

    boolean checkStoragePermissions();

    boolean checkMicPermission();

    boolean checkCameraPermission();

    String getSession();

    boolean isOpenCamera();

    boolean hasGoodCourseConsultationListener();

}
