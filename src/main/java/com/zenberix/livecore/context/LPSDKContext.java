/*
 * Declares the context shared by a live room's components. It hands out the Android Context, the
 * room, chat and web servers, session and token strings, login and user models, view models and
 * managers, and builds the task queues used at startup. Callers read state through getters and
 * change a few values through setters: session, teacher, chat extension, listeners and audio
 * model. Launch and stream events are pushed in through the on...Event, report and notify methods,
 * and launch progress is read back as an Observable of step strings.
 */
package com.zenberix.livecore.context;

import com.zenberix.livecore.manager.LPNotificationManager;
import android.content.Context;

import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPFeatureConfig;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.launch.LPRoomInfo;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.chatresponse.LPResChatLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel;
import com.zenberix.livecore.network.ChatServer;
import com.zenberix.livecore.network.LPWebServer;
import com.zenberix.livecore.network.RoomServer;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.livecore.viewmodels.impl.LPDebugViewModel;
import com.zenberix.livecore.viewmodels.impl.LPGlobalViewModel;
import com.zenberix.livecore.viewmodels.impl.LPMediaViewModel;
import com.zenberix.livecore.wrapper.LPAVManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface LPSDKContext {

    Context getContext();

    String getAppVersion();

    RoomServer getRoomServer();

    ChatServer getChatServer();

    boolean isParentRoom();

    void setAudioModel(int audioModel);

    String getSession();

    boolean hasRestSession();

    void resetSession(String session);

    String getRoomId();

    String getRoomToken();

    /**
     * getUserId and getUserNumber convert between the two identifiers in opposite directions, so a
     * caller holding either form can get the other; what comes back for an unknown key is left to
     * the implementation.
     */
    String getUserId(String userNumber);

    String getUserNumber(String userId);

    LPConstants.LPDeployType getDeployType();

    LPGroupMapModel getGroupMap();

    /**
     * Each create method returns an LPSDKTaskQueue bound to the listener passed in, and the
     * listener must exist before the queue is built. The initial, room and chat phases get
     * separate queues, so each phase reports through its own listener.
     */
    LPSDKTaskQueue createInitialTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener);

    LPSDKTaskQueue createRoomTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener);

    LPSDKTaskQueue createChatTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener);

    /**
     * Same signature as LiveRoom.requestExpression; it returns nothing, so any fetched expressions
     * reach callers by another path.
     */
    void requestExpression(String playIndex, int moduleId);
    
    Observable<String> getLpLaunchStepObservable();

    void onStepEvent();

    void onFirstFrameEvent(String hubbleEvent);

    /**
     * Report fields travel as a string-to-string map plus the name of the step they belong to, so
     * the caller builds the map before calling.
     */
    void onXStreamPullReport(HashMap<String, String> params, String stepName);

    /**
     * The failure text comes with the status string; the signature does not say whether it may be
     * null when the connection succeeded.
     */
    void onRSConnectStatusReport(String connStatus, String failureInfo);

    void notifyFirstFrame();

    void stopRSCheck();

    /**
     * Takes the same LPLaunchListener type that LiveRoom.switchRoom accepts.
     */
    void setLaunchListener(LPLaunchListener listener);

    LPFeatureConfig getFeatureConfig();

    String getTeamworkId();

    String getTeamworkGroupId();

    void onDestroy();

    boolean isCommentAvailable();

    boolean getStreamingFromQuickInfo();

    /**
     * Getter and setter work on the concrete LPUserModel, while LiveRoom.getTeacherUser returns
     * the IUserModel interface.
     */
    LPUserModel getTeacherUser();

    void setTeacherUser(LPUserModel teacherUser);

    LPLoginModel getMasterInfo();

    LPGlobalViewModel getGlobalVM();

    /**
     * The room's notice queue (toasts shown one after another), made on first use.
     */
    LPNotificationManager getNotificationManager();

    LPDebugViewModel getDebugVM();

    LPMediaViewModel getMediaVM();

    LPResRoomLoginModel getRoomLoginModel();

    LPResChatLoginModel getChatLoginModel();
    
    LPSignalUserLoginModel getCurrentUser();
    
    String[] getShortcutReply();

    ArrayList<LPExpressionModel> getQuickReplyExpression();

    List<LPExpressionModel> getExpressions();

    /**
     * Returned as a PublishSubject rather than an Observable, so holders can both emit Integer
     * values with onNext and subscribe. A PublishSubject passes a subscriber only the values
     * emitted after it subscribes.
     */
    PublishSubject<Integer> getReLoginPublishSubject();

    String getPartnerId();

    /**
     * getNativeInfo and getEnterRoomConfig both return LPEnterRoomNative; the interface does not
     * say whether they return the same object, so check before treating them as interchangeable.
     */
    LPEnterRoomNative getNativeInfo();

    LPEnterRoomNative getEnterRoomConfig();

    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    LPRoomInfo getRoomInfo();

    LPMediaModel getMediaInfo();

    LPChatExtension getChatExtension();

    LPAVManager getAVManager();

    LPHubbleManager getHubbleManager();

    LPConstants.LPUserType getRole();

    /**
     * Write side of getChatExtension; LiveRoom exposes the same pair as getChatExtension and
     * changeExtension.
     */
    void changeChatExtension(LPChatExtension chatExtension);

    LPWebServer getWebServer();

    /**
     * The getter is getRoomListener, but the setter here is setLiveRoomListener and LiveRoom's is
     * setOnLiveRoomListener, which are three names for one listener type.
     */
    OnLiveRoomListener getRoomListener();

    void setLiveRoomListener(OnLiveRoomListener onLiveRoomListener);

    void setIsOpenCastScreenMode(boolean isOpenCastScreenMode);

    //设备信息
    /**
     * 当前SDK的版本信息
     */
    String getVersion();

    /**
     * 获取系统版本数值。
     */
    String getSystemVersion();

    /**
     * 获取系统型号。
     */
    String getSystemModel();

    /**
     * 获取设备品牌。
     */
    String getDeviceBrand();

    /**
     * 获取CPU占用
     */
    String getCPUUsage();

    /**
     * 获取SYS占用
     */
    String getCPUUsageSys();

    /**
     * 获取App占用
     */
    String getCPUUsageApp();

    /**
     * 获取内存占用
     */
    String getMemoryInfo();

    /**
     * Returns a String, the same type requestExpression takes as playIndex.
     */
    String getPlayIndex();

    /**
     * The type is a bare int code; this interface does not fix which values are accepted.
     */
    void setXStreamToast(int type);

}
