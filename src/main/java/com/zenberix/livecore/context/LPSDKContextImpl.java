/*
 * Holds the state of one live-room session: the room, the user, tokens, login responses and the
 * partner config. It lazily builds the web, room and chat servers, the AV manager, the view models
 * and the statistics manager that other code reads through the context interface. Entering a room
 * runs as a task queue of inner task items: a network check, an HTTP enter-room request that tries
 * a DNS variant before a plain one, and a room-server websocket login. Each item writes into the
 * outer fields that the next item reads, so the items must run in queue order. Room-server
 * subscriptions turn connection events into status reports and, on failure, into an automatic
 * reconnect or an error for the room listener. switchRoom and onDestroy tear these resources down
 * again.
 */
package com.zenberix.livecore.context;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPFeatureConfig;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.launch.LPRoomInfo;
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy;
import com.zenberix.livecore.listener.OnDetectResultCallBack;
import com.zenberix.livecore.listener.OnFindUserIdCallback;
import com.zenberix.livecore.listener.OnRoomTypeChangeListener;
import com.zenberix.livecore.manager.GTLPHubbleManager;
import com.zenberix.livecore.manager.HKLPHubbleManager;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.manager.LPNotificationManager;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.pbvm.models.LPDetectResultModel;
import com.zenberix.livecore.models.LPExpressionListModel;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.chatresponse.LPResChatLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel;
import com.zenberix.livecore.models.roomresponse.LPStudyLiveDefinition;
import com.zenberix.livecore.network.LPChatServer;
import com.zenberix.livecore.network.LPRoomServer;
import com.zenberix.livecore.network.LPWebServer;
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.livecore.utils.LPTimeUtil;
import com.zenberix.livecore.utils.NetUtil;
import com.zenberix.livecore.utils.PackageUtils;
import com.zenberix.livecore.utils.SystemInfoUtil;
import com.zenberix.livecore.utils.UAUtil;
import com.zenberix.livecore.viewmodels.impl.LPDebugViewModel;
import com.zenberix.livecore.viewmodels.impl.LPGlobalViewModel;
import com.zenberix.livecore.viewmodels.impl.LPMediaViewModel;
import com.zenberix.livecore.wrapper.LPAVManager;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.impl.LPAVManagerImpl;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;
import com.zenberix.livecore.wrapper.model.LPReportParams;
import com.zenberix.log.ZenbeRixFileLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also a lifecycle observer. addLifecycleObserver registers it with the hosting activity, and the
 * resume and stop events then drive updateBGState.
 */
public class LPSDKContextImpl implements LPSDKContext, LifecycleObserver {

    private static final String PARENT_ROOM_MARK = "1";
    private static final String CHILD_ROOM_MARK = "2";
    /**
     * Static, so the count is shared by every instance in the process, and nothing in this class
     * raises it again. handleRoomServerLoginRes post-decrements it, so with the start value 3 the
     * room-type-change listener is called on the first three successful logins only.
     */
    public static int teamworkSwitchLimit = 3;
    private Context context;

    private OnLiveRoomListener liveRoomListener;

    private LPConstants.LPDeployType deployType;
    /**
     * 当前教室信息
     */
    private LPRoomInfo mRoomInfo;
    private String mRoomToken;
    /**
     * Signature passed unchanged to every enter-room and master-info request made by the task
     * items.
     */
    private String mEnterRoomSign;
    private LPResRoomLoginModel mRoomLoginModel;
    private LPResChatLoginModel mChatLoginModel;
    private LPSignalUserLoginModel mCurrentUser;
    private LPUserModel mTeacherUser;

    /**
     * Holds either the queue from createInitialTaskQueue or, after a room switch, the one from
     * createRoomTaskQueue. onDestroy stops it, and the room-server login handler reads its state
     * after a room-type change.
     */
    private LPSDKTaskQueue initiateTaskQueue;

    /**
     * Built once by autoReconnectRS. The room-server failure filter checks whether it is running
     * so a failure cannot start a second reconnect. stopRSCheck sets it back to null.
     */
    private LPSDKTaskQueue reconnectQueue;

    /**
     * notifyFirstFrame sets this to null. From then on, task errors and the xStream progress texts
     * are no longer forwarded to it.
     */
    private LPLaunchListener lpLaunchListener;


    private LPRoomServer mRoomServer;

    private LPChatServer chatServer;
    private LPWebServer webServer;


    private LPAVManager avManager;
    private LPMediaViewModel mediaViewModel;
    private LPGlobalViewModel globalViewModel;
    private LPMediaModel mediaInfo;
    private LPEnterRoomNative roomNative;
    /**
     * Login info that holds the room, chat and media server addresses and the numeric user id. It
     * comes either from the fast enter-room response or from the master-info task. Most reports
     * read its room-server url behind a null check and use "" when it is absent.
     */
    private LPLoginModel masterLoginModel;
    private LPEnterRoomNative.LPPartnerConfig lpPartnerConfig;
    private LPChatExtension extension;
    private LPGroupMapModel groupMap;
    private PublishSubject<LPVideoSizeModel> videoSizeChangePublishSubject;
    /**
     * Subscription to the current player's first-frame stream. Each AV manager init overwrites it,
     * and onDestroy disposes whatever it holds then.
     */
    private Disposable disposableOfVideoSizeChange;
    private Disposable disposableOfGlobalNetStatus;
    /**
     * Written on an io thread by requestExpression and read through getQuickReplyExpression. It
     * stays null until the first response arrives.
     */
    private ArrayList<LPExpressionModel> quickReplyExpressionList;
    private Disposable disposeOfRequestExpression;
    private Disposable subscriptionOfRoomServerFailure;
    private Disposable subscriptionOfRoomServerErrorInfo; //roomserver报错
    private Disposable subscriptionOfRoomServerStateChange; //roomserver状态改变
    private Disposable subscriptionOfChatServerOnMessageErrorInfo;
    private Disposable subscriptionOfRoomServerOnMessageErrorInfo;
    private Disposable disposeOfCheckRsConnectState;
    private Disposable subscriptionOfHttpDnsSmallFlow;
    private Disposable subscriptionOfPauseTimer;
    private Disposable subscriptionOfRoomServerREQError;
    private Disposable subscriptionOfRoomServerREQSend;
    private Disposable subscriptionOfRoomServerReportLog;
    /**
     * 用户上层到业务层关联
     */
    private OnFindUserIdCallback onFindUserIdCallback;
    /**
     * 课程切换
     */
    private OnRoomTypeChangeListener roomTypeChangeListener;

    /**
     * Created on first request. It emits 0 when the automatic room-server reconnect queue
     * finishes.
     */
    private PublishSubject<Integer> reLoginPublishSubject;
    /**
     * Set to true by resetSession and never set back. A session stored by the room-server login
     * handler does not touch it.
     */
    private boolean hasRestSession;

    /**
     * 重连延时，单位是秒
     */
    private long reconnectDelayTime;
    /**
     * Counts the switchClassV2 redirects followed during one login chain. It is capped at 3, and a
     * login answer with a non-zero code resets it to 0.
     */
    private int switchLimit = 0;

    /**
     * 是否在后台，在后台时补发首帧61报表
     */
    private boolean isBackground;
    /**
     * 数据监测的
     */
    private SystemInfoUtil systemInfoUtil = new SystemInfoUtil();
    /**
     * 播放索引，创建时生成，整条首帧链路共用
     */
    private String reportIndex = "";
    /**
     * Captured only when something subscribes to lpLaunchStepsObservable. Until then it is null
     * and first-frame events are not emitted. Each new subscription replaces it, so only the
     * latest subscriber receives events.
     */
    private ObservableEmitter<String> lpLaunchStepsEmitter;
    private Observable<String> lpLaunchStepsObservable;
    /**
     * 接口快的情况
     */
    private boolean streamingFromQuickInfo = false;
    /**
     * Read once from the application meta-data and cached, unless the read returns an empty or
     * null value.
     */
    private String version;
    private String partnerId;
    private String session;
    private boolean isCommentAvailable = true;
    /**
     * Sent in the fast enter-room request and room-server login, and copied into the current
     * user's team id. teamworkGroupId is sent in the chat login.
     */
    String teamworkId;
    String teamworkGroupId;

    /**
     * ws 重连时间
     */
    private int reconnectTimer = 1;
    /**
     * 上一次的直播连接方式
     */
    private LPConstants.LPLinkType downLinkType = LPConstants.LPLinkType.UDP;

    /**
     * 是否为主教室
     */
    private boolean isParentRoom = false;

    /**
     * Set by createRoomTaskQueue and by the switchClassV2 redirect. While true, a successful
     * room-server login initialises the AV manager again and a final login failure calls
     * showSwithRoomError. It is cleared at that AV init.
     */
    private boolean isSwitchRoomConnectionTask = false;

    /**
     * hubble
     */
    private LPHubbleManager hubbleManager;
    private LPDebugViewModel debugViewModel;
    private LPNotificationManager notificationManager;
    /**
     * Created only when the partner config's media-server entry has a non-empty wssIp. Only its
     * url is filled.
     */
    private LPIpAddress lpIpAddressMS;

    /**
     * Index regenerated on every room-server connect attempt and attached to every room-server
     * status report, so the reports of one attempt share it.
     */
    private String rsIndex;

    /**
     * reportIndex is generated once per context from the creation time. getPlayIndex, onStepEvent
     * and the first-frame reports reuse it for the whole launch.
     */
    public LPSDKContextImpl(Context context, LPConstants.LPDeployType deployType) {
        this.context = context;
        this.deployType = deployType;
        reportIndex = LPTimeUtil.fromIndex(new Date());
        if (lpLaunchStepsObservable == null) {
            // Observable.create runs its body on each subscription, and the body only stores the
            // emitter. The stored emitter is what firstFrameReport pushes to.
            lpLaunchStepsObservable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    lpLaunchStepsEmitter = emitter;
                }
            });
        }
    }

    /**
     * Needed before getUserNumber or getUserId, which call this callback without a null check.
     */
    public void setOnFindUserIdCallback(OnFindUserIdCallback onFindUserIdCallback) {
        this.onFindUserIdCallback = onFindUserIdCallback;
    }


    @Override
    public String getSession() {
        return session;
    }

    @Override
    public void resetSession(String session) {
        // Marks the session as replaced from outside. hasRestSession then reports true for the
        // rest of this context's life.
        hasRestSession = true;
        this.session = session;
    }

    @Override
    public boolean hasRestSession() {
        return hasRestSession;
    }

    @Override
    public PublishSubject<Integer> getReLoginPublishSubject() {
        // Created lazily without synchronisation, so the first call should come from a single
        // thread.
        if (reLoginPublishSubject == null) {
            reLoginPublishSubject = PublishSubject.create();
        }
        return reLoginPublishSubject;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void setRoomInfo(LPRoomInfo mRoomInfo) {
        this.mRoomInfo = mRoomInfo;
    }

    public void setRoomToken(String mRoomToken) {
        this.mRoomToken = mRoomToken;
    }

    @Override
    public String getRoomToken() {
        return mRoomToken;
    }

    public void setEnterRoomSign(String enterRoomSign) {
        this.mEnterRoomSign = enterRoomSign;
    }

    /**
     * Replaces the whole current-user model. userId is left unset here and is filled later from
     * masterLoginModel.userId. The number may be replaced by checkUserNumber when the enter-room
     * response is processed. Every task item reads mCurrentUser, so this must run before any queue
     * starts.
     */
    public void setUser(String userId, String userName, String nickName, String avatarUrl, LPConstants.LPUserType userType) {
        this.mCurrentUser = new LPSignalUserLoginModel();
        this.mCurrentUser.name = userName;
        this.mCurrentUser.number = userId;  //对应用户上层的ID
        this.mCurrentUser.avatar = avatarUrl;
        this.mCurrentUser.endType = LPConstants.LPEndType.Android;
        this.mCurrentUser.status = LiveSDK.lpUserState;
        this.mCurrentUser.type = userType;
        this.mCurrentUser.actualName = nickName;
    }

    @Override
    public LPSignalUserLoginModel getCurrentUser() {
        return mCurrentUser;
    }

    @Override
    public void setTeacherUser(LPUserModel lpUserModel) {
        this.mTeacherUser = lpUserModel;
    }

    @Override
    public LPUserModel getTeacherUser() {
        return mTeacherUser;
    }

    @Override
    public LPResRoomLoginModel getRoomLoginModel() {
        // Returns an empty placeholder instead of null before login, and again after onDestroy
        // clears the field.
        if (mRoomLoginModel == null) {
            mRoomLoginModel = new LPResRoomLoginModel();
        }
        return mRoomLoginModel;
    }

    @Override
    public LPResChatLoginModel getChatLoginModel() {
        if (mChatLoginModel == null) {
            mChatLoginModel = new LPResChatLoginModel();
        }
        return mChatLoginModel;
    }

    @Override
    public String getPartnerId() {
        return partnerId;
    }

    @Override
    public String[] getShortcutReply() {
        return lpPartnerConfig != null ? lpPartnerConfig.shortcutRreply : null;
    }

    @Override
    public String getRoomId() {
        // Gives "" when no room info is set, otherwise the room id as a decimal string.
        return mRoomInfo != null ? String.valueOf(mRoomInfo.roomId) : "";

    }

    /**
     * Lazily creates the room server. Only on that first creation does it wire the HTTP-DNS
     * callback and six subscriptions that turn server events into status reports on the main
     * thread. switchRoom and onDestroy drop both the server and these subscriptions, so the next
     * call builds and wires a new one.
     */
    @Override
    public LPRoomServer getRoomServer() {
        if (mRoomServer == null) {
            mRoomServer = new LPRoomServer(context.getApplicationContext());
            // Reads the listener field directly, not getRoomListener. With no listener set the
            // callback returns null instead of the default's empty array.
            mRoomServer.setOnHttpDnsCallback(host -> {
                if (liveRoomListener != null)
                    return liveRoomListener.onHttpDnsLookUp(host);
                return null;
            });
            // On CONNECT_SUCCESS it reports status "2" first. Every state, success included, is
            // then forwarded to the room listener and logged.
            subscriptionOfRoomServerStateChange = mRoomServer.getSubjectOfRoomStateChange()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(connectState -> {
                        if (connectState == LPConstants.RoomConnectState.CONNECT_SUCCESS)
                            onRSConnectStatusReport("2", "");
                        getRoomListener().onRoomConnectStateChange(connectState);

                        LPFileLog.d(LPSDKContextImpl.class, "current state : " + String.valueOf(connectState));
                    });

            // Each error message goes to the statistics manager with the room-server url or "".
            // Status "5" is also reported unless the message is the literal text "null".
            subscriptionOfRoomServerErrorInfo = mRoomServer.getSubjectOfRoomErrorInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String errorMsg) throws Exception {

                            // getHubbleManager is called inside the callback, so the manager is
                            // created here if it does not exist yet.
                            getHubbleManager().onRSErrorReport(errorMsg, "5327028541679616", "onFailure", masterLoginModel != null ? masterLoginModel.roomServer.url : "");
                            if (!errorMsg.equals("null"))
                                onRSConnectStatusReport("5", errorMsg);
                        }
                    });
            // Log maps from the room server are passed to onReportLog, which needs an "EventId"
            // entry.
            subscriptionOfRoomServerReportLog = mRoomServer.getSubjectOfRoomServerReportLog()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<HashMap<String, String>>() {
                        @Override
                        public void accept(HashMap<String, String> map) throws Exception {
                            onReportLog(map);
                        }
                    });
            // Message errors from the room server are reported as status "30", request errors
            // below as "20", and each sent request as "3".
            subscriptionOfRoomServerOnMessageErrorInfo = mRoomServer.getSubjectOfOnMessageErrorInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String errorMessage) throws Exception {
                            onRSConnectStatusReport("30", errorMessage);
                        }
                    });
            subscriptionOfRoomServerREQError = mRoomServer.getSubjectOfREQError()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String errorMessage) throws Exception {
                            onRSConnectStatusReport("20", errorMessage);
                        }
                    });
            subscriptionOfRoomServerREQSend = mRoomServer.getSubjectOfREQSend()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sent -> onRSConnectStatusReport("3", ""));
        }
        return mRoomServer;
    }

    /**
     * Keeps a single failure subscription by disposing the old one. It then picks a new delay of
     * nextInt(19) + 1, so 1 to 19 seconds; a draw of 4 gives 5 seconds. mRoomServer must already
     * exist, which holds because TaskItemRoomServer.run calls getRoomServer first.
     */
    private void resetRoomServerFailure() {
        LPRxUtils.dispose(subscriptionOfRoomServerFailure);
        reconnectDelayTime = (new Random().nextInt(19) + 1);
        LPFileLog.d(LPSDKContextImpl.class, "reset reconnect time = " + reconnectDelayTime);
        subscriptionOfRoomServerFailure = mRoomServer.getSubjectOfFailure()
                .filter(o -> reconnectQueue == null || reconnectQueue.getState() != LPSDKTaskQueue.TaskQueueState.Started)
                .delay(reconnectDelayTime, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> doReConnect(),
                        Throwable::printStackTrace);
    }

    private void doReConnect() {
        // Only the MENTORING template reconnects by itself. Every other template gets
        // CODE_ERROR_ROOMSERVER_LOSE_CONNECTION through the room listener and leaves the re-entry
        // to the caller.
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.MENTORING) {
            LPFileLog.d(LPSDKContextImpl.class, "reconnect  type : autoReconnectRS");
            autoReconnectRS();
        } else {
            LPFileLog.d(LPSDKContextImpl.class, "reconnect type : reEnterRoom");
            getRoomListener().onError(new LPError(LPError.CODE_ERROR_ROOMSERVER_LOSE_CONNECTION, "服务已断开，请确认网络连接，并尝试重连"));
        }
    }

    /**
     * 按服务类型（php / rs）对对应服务器做网络诊断并上报
     *
     * @param serverType
     */
    public void networkDetect(String serverType) {
        switch (serverType) {
            case "php":
                networkDetect(LPConstants.QUICK_HOST_WEB[deployType.getType()] + "enterinfo"
                        , LPConstants.LPNetworkDetectType.FastApi);
                break;
            case "rs":
                networkDetect(masterLoginModel != null ? masterLoginModel.roomServer.url : "", LPConstants.LPNetworkDetectType.RS);
                break;
            default:
                break;
        }
    }


    /**
     * Starts a new thread for each call and does nothing when no room listener is set. It reads
     * the webServer field directly, so getWebServer must already have run.
     */
    private void networkDetect(final String interfaceName, LPConstants.LPNetworkDetectType type) {
        new Thread(() -> {
            if (liveRoomListener != null) {
                liveRoomListener.getDetectResult(interfaceName, webServer.getDns().getDnsIp(interfaceName), new OnDetectResultCallBack() {
                    @Override
                    public void onResult(LPDetectResultModel model) {
                        // The detect result arrives on the listener's thread. It is dropped
                        // without a context or a model, and otherwise posted to the UI thread,
                        // which casts the context to an Activity.
                        if (getContext() == null || model == null) {
                            return;
                        }
                        ((Activity) getContext()).runOnUiThread(() -> {
                            LPReportParams lpReportParams = new LPReportParams();
                            switch (type) {
                                // The RS probe goes out as a room-server status report with
                                // rsConnStatus "100" and the current rsIndex.
                                case RS:
                                    lpReportParams.linkType = LPConstants.LPLinkType.UDP;
                                    lpReportParams.errorMsg = model.errorMsg;
                                    lpReportParams.errorCode = model.errorCode;
                                    lpReportParams.ls = avManager != null && avManager.getPlayer() != null ?
                                            avManager.getPlayer().getReportInfo().ls : "";
                                    lpReportParams.playIndex = getPlayIndex();
                                    lpReportParams.roomEngineType = "1";
                                    lpReportParams.videoCodecType = "0";
                                    lpReportParams.netStatus = UAUtil.getUserAgent(getContext());
                                    lpReportParams.rsConnStatus = "100";
                                    lpReportParams.rsAddress = interfaceName;
                                    lpReportParams.ip = getWebServer().getDns().getDnsAddress(interfaceName);
                                    lpReportParams.rsIndex = rsIndex;
                                    getHubbleManager().onRSConnectStatusReport(lpReportParams);
                                    break;
                                // Both fast-API probe types share this branch. They leave the
                                // engine and codec fields empty and set fastapiConnStatus "0".
                                case FastApi:
                                case FastApiDcdn:
                                    lpReportParams.linkType = LPConstants.LPLinkType.UDP;
                                    lpReportParams.errorMsg = model.errorMsg;
                                    lpReportParams.errorCode = model.errorCode;
                                    lpReportParams.ls = avManager != null && avManager.getPlayer() != null ?
                                            avManager.getPlayer().getReportInfo().ls : "";
                                    lpReportParams.playIndex = getPlayIndex();
                                    lpReportParams.roomEngineType = "";
                                    lpReportParams.videoCodecType = "";
                                    lpReportParams.netStatus = UAUtil.getUserAgent(getContext());
                                    lpReportParams.ip = getWebServer().getDns().getDnsAddress(interfaceName);
                                    lpReportParams.interfaceName = interfaceName;
                                    lpReportParams.fastapiConnStatus = "0";
                                    getHubbleManager().onFastAPIConnectStatusReport(lpReportParams);
                                    break;
                                default:
                                    break;
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * 自动重连roomserver，失败后1秒重试
     */
    private void autoReconnectRS() {
        if (reconnectQueue == null) {
            reconnectQueue = new LPSDKTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {

                @Override
                public void onTaskQueueShouldStart(LPSDKTaskQueue queue) {

                }

                @Override
                public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue queue, LPSDKTaskQueue.TaskItem currentTaskItem) {
                    // A task error pauses the queue and schedules a restart after one second. The
                    // timer disposes its own subscription before restarting.
                    if (currentTaskItem.getError() != null) {
                        subscriptionOfPauseTimer = Observable.timer(1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aLong -> {
                                    LPRxUtils.dispose(subscriptionOfPauseTimer);
                                    queue.restart();
                                });
                        return true;
                    }
                    return false;
                }

                @Override
                public void onTaskQueueFinished(LPSDKTaskQueue queue) {
                    // Success goes out as an onError call with code -1 and a success message, and
                    // the re-login subject emits 0 so subscribers can resubscribe.
                    getRoomListener().onError(new LPError(-1, "重连成功"));
                    getReLoginPublishSubject().onNext(0);
                    Log.d("LPContextImpl", "auto reconnect success");
                }

                @Override
                public void onItemStart(LPSDKTaskQueue queue, LPSDKTaskQueue.TaskItem currentTaskItem) {
                }
            });
            reconnectQueue.addTaskItem(new TaskItemRoomServer(null));
            reconnectQueue.start();
        } else if (reconnectQueue.getState() != LPSDKTaskQueue.TaskQueueState.Started) {
            reconnectQueue.restart();
        }
        Log.e("reconnectTask", "reconnecting RS...");
    }

    @Override
    public LPChatServer getChatServer() {
        // Lazily creates the chat server and reports its message errors as status "31". switchRoom
        // and onDestroy release it, and the next call creates a new one.
        if (chatServer == null) {
            chatServer = new LPChatServer(context.getApplicationContext());
            subscriptionOfChatServerOnMessageErrorInfo = chatServer.getSubjectOfOnMessageErrorInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String errorMessage) throws Exception {
                            onRSConnectStatusReport("31", errorMessage);
                        }
                    });
        }
        return chatServer;
    }

    @Override
    public LPWebServer getWebServer() {
        // The web server is created and initialised once, with the SDK version from getVersion and
        // the current hubbleManager field. It is kept across room switches.
        if (webServer == null) {
            webServer = new LPWebServer();
            webServer.setOnHttpDnsCallback(host -> {
                if (liveRoomListener != null)
                    return liveRoomListener.onHttpDnsLookUp(host);
                return null;
            });
            webServer.init(context.getApplicationContext(), deployType, getVersion(), hubbleManager);
        }
        return webServer;
    }

    @Override
    public LPMediaModel getMediaInfo() {
        if (mediaInfo == null) {
            mediaInfo = new LPMediaModel();
        }
        return mediaInfo;
    }

    @Override
    public LPFeatureConfig getFeatureConfig() {
        // Read from the stored enter-room response, so it needs the fast-enter task to have
        // processed that response first.
        return mEnterRoomResult.featureConfig;
    }

    @Override
    public boolean isCommentAvailable() {
        return isCommentAvailable;
    }

    public void setCommentAvailable(boolean isCommentAvailable) {
        this.isCommentAvailable = isCommentAvailable;
    }

    /**
     * The lazy getters below are synchronized so two threads cannot create two instances.
     * switchRoom and onDestroy null several of them, and the next call builds a fresh one bound to
     * this context.
     */
    @Override
    public synchronized LPAVManager getAVManager() {
        if (avManager == null) {
            avManager = new LPAVManagerImpl(this);
        }
        return avManager;
    }

    @Override
    public synchronized LPMediaViewModel getMediaVM() {
        if (mediaViewModel == null) {
            mediaViewModel = new LPMediaViewModel(this);
        }
        return mediaViewModel;
    }

    @Override
    public synchronized LPGlobalViewModel getGlobalVM() {
        if (globalViewModel == null) {
            globalViewModel = new LPGlobalViewModel(this);
        }
        return globalViewModel;
    }

    @Override
    public synchronized LPNotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = new LPNotificationManager(context);
        }
        return notificationManager;
    }

    @Override
    public synchronized LPDebugViewModel getDebugVM() {
        if (debugViewModel == null) {
            debugViewModel = new LPDebugViewModel(this);
        }
        return debugViewModel;
    }

    /**
     * 未设置监听时返回只打印错误的默认实现
     */
    @Override
    public OnLiveRoomListener getRoomListener() {
        if (liveRoomListener == null) {
            liveRoomListener = new OnLiveRoomListener() {
                @Override
                public void onError(LPError error) {
                    Log.e("LiveRoomError", "code:" + error.getCode() + " message:" + error.getMessage());
                }

                @Override
                public void FirstFrameCallBack() {
                }

                @Override
                public String getAppGroupId() {
                    return "";
                }

                @Override
                public void getDetectResult(String interfaceName, String ip, OnDetectResultCallBack callBack) {
                }

                @Override
                public List<LPExpressionModel> getEmoji() {
                    return null;
                }

                @Override
                public String getLessonId() {
                    return "";
                }

                @Override
                public int getSendForbidTime() {
                    return 0;
                }

                @Override
                public String getSession() {
                    return "";
                }

                @Override
                public void iframeReport(String report) {
                }

                @Override
                public boolean isGsx() {
                    return false;
                }

                @Override
                public boolean isUseTinyGroup() {
                    return false;
                }

                @Override
                public void onAVSwitchCallback(LPConstants.AVSwitchType switchType) {
                }

                @Override
                public void onAudioRecordByteBuffer(ByteBuffer buffer) {
                }

                @Override
                public void onAudioRecordByteBuffer(ByteBuffer buffer, int size) {
                }

                // The default answers DNS lookups with an empty array. The server callbacks skip
                // this default because they read the field directly.
                @Override
                public String[] onHttpDnsLookUp(String host) {
                    return new String[0];
                }

                @Override
                public void onLiveTeacherStreamQuality(LPConstants.PlayerNetworkQuality quality) {
                }

                @Override
                public void onPlayLag(int lag) {
                }

                @Override
                public void onRoomConnectStateChange(LPConstants.RoomConnectState state) {
                }

                @Override
                public void showSwithRoomError() {
                }
            };
        }
        return liveRoomListener;
    }

    @Override
    public void setLiveRoomListener(OnLiveRoomListener liveRoomListener) {
        this.liveRoomListener = liveRoomListener;
    }

    @Override
    public LPConstants.LPDeployType getDeployType() {
        return deployType;
    }

    @Override
    public LPRoomInfo getRoomInfo() {
        return mRoomInfo;
    }

    @Override
    public LPEnterRoomNative getNativeInfo() {
        return roomNative;
    }

    @Override
    public LPLoginModel getMasterInfo() {
        return masterLoginModel;
    }

    @Override
    public String getUserNumber(String userId) {
        // Calls the callback without a null check, so setOnFindUserIdCallback must have been
        // called first.
        return onFindUserIdCallback.findUserNumber(userId);
    }

    @Override
    public String getUserId(String number) {
        return onFindUserIdCallback.findUserId(number);
    }

    /**
     * Saves the player's link type for the next AV init, then drops every room-server and chat
     * subscription and releases the servers, media and global view models and the AV manager. The
     * web server, statistics manager, enter response, master info and current user stay, so a room
     * task queue can reconnect with them.
     */
    void switchRoom() {
        LPFileLog.d(LPSDKContextImpl.class, "switchRoom");
        if (avManager != null && avManager.getPlayer() != null) {
            downLinkType = avManager.getPlayer().getLinkType();
        }
        LPRxUtils.unSubscribe(subscriptionOfRoomServerFailure);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerStateChange);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerErrorInfo);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerOnMessageErrorInfo);
        LPRxUtils.unSubscribe(subscriptionOfChatServerOnMessageErrorInfo);
        LPRxUtils.unSubscribe(disposeOfCheckRsConnectState);
        LPRxUtils.unSubscribe(subscriptionOfHttpDnsSmallFlow);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerREQError);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerREQSend);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerReportLog);
        if (mediaViewModel != null) {
            mediaViewModel.stop();
            mediaViewModel = null;
        }
        if (globalViewModel != null) {
            globalViewModel.onDestroy();
            globalViewModel = null;
        }
        if (mRoomServer != null) {
            mRoomServer.release();
            mRoomServer = null;
        }
        if (chatServer != null) {
            chatServer.release();
            chatServer = null;
        }
        if (avManager != null) {
            avManager.destroy();
            avManager = null;
        }
        mTeacherUser = null;
    }


    @Override
    public List<LPExpressionModel> getExpressions() {
        // The list was filled from the listener's getEmoji when the enter-room response was
        // processed; it is null before that.
        return lpPartnerConfig == null ? null : lpPartnerConfig.expressions;
    }

    /**
     * The initial queue is stopped only if it has left the Initial state. Status "6" is reported
     * while mRoomServer still exists, because the report reads its DNS address. The statistics
     * manager is destroyed after the last report that uses it. Clearing the emitter makes later
     * first-frame events go nowhere.
     */
    @Override
    public void onDestroy() {
        LPFileLog.d(LPSDKContextImpl.class, "onDestroy");
        ZenbeRixFileLogger.getInstance().checkAndUpload();
        LPRxUtils.unSubscribe(disposeOfCheckRsConnectState);
        LPRxUtils.unSubscribe(subscriptionOfHttpDnsSmallFlow);
        LPRxUtils.dispose(subscriptionOfPauseTimer);
        if (initiateTaskQueue != null && initiateTaskQueue.getState() != LPSDKTaskQueue.TaskQueueState.Initial)
            initiateTaskQueue.stop();
        if (reconnectQueue != null) {
            reconnectQueue.stop();
        }
        if (mediaViewModel != null) {
            mediaViewModel.stop();
            mediaViewModel = null;
        }
        if (mRoomServer != null) {
            onRSConnectStatusReport("6", "");
            mRoomServer.release();
            mRoomServer = null;
        }

        LPRxUtils.unSubscribe(subscriptionOfRoomServerFailure);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerStateChange);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerErrorInfo);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerReportLog);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerOnMessageErrorInfo);
        LPRxUtils.unSubscribe(subscriptionOfChatServerOnMessageErrorInfo);

        LPRxUtils.unSubscribe(disposableOfVideoSizeChange);
        LPRxUtils.unSubscribe(disposableOfGlobalNetStatus);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerREQError);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerREQSend);
        if (chatServer != null) {
            chatServer.release();
            chatServer = null;
        }
        if (avManager != null) {
            avManager.destroy();
            avManager = null;
        }
        if (null != globalViewModel) {
            globalViewModel.onDestroy();
            globalViewModel = null;
        }
        masterLoginModel = null;
        mRoomLoginModel = null;
        if (hubbleManager != null) {
            hubbleManager.onDestroy();
            hubbleManager = null;
        }

        if (debugViewModel != null) {
            debugViewModel.destory();
            debugViewModel = null;
        }
        systemInfoUtil.release();
        lpLaunchStepsEmitter = null;
    }

    @Override
    public LPHubbleManager getHubbleManager() {
        if (hubbleManager == null) {
            // The manager type is fixed when it is created. It changes only after onDestroy nulls
            // it and a later call builds it again.
            if (getRoomListener().isGsx()) {
                hubbleManager = new HKLPHubbleManager(context, this);
            } else {
                hubbleManager = new GTLPHubbleManager(context, this);
            }
        }
        return hubbleManager;
    }

    /**
     * Order is network check, fast enter (deep-link variant for DEEPLINK), then room server. The
     * room-server item needs masterLoginModel, mRoomInfo and lpPartnerConfig, which only the enter
     * item sets.
     */
    @Override
    public LPSDKTaskQueue createInitialTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        initiateTaskQueue = new LPSDKTaskQueue(listener);
        initiateTaskQueue.addTaskItem(new LPSDKContextImpl.TaskItemNetCheck(null));
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.DEEPLINK) {
            initiateTaskQueue.addTaskItem(new TaskItemRoomQuickEnterDeepLink(null));
        } else {
            initiateTaskQueue.addTaskItem(new TaskItemRoomQuickEnter(null));
        }
        initiateTaskQueue.addTaskItem(new LPSDKContextImpl.TaskItemRoomServer(null));
        return initiateTaskQueue;
    }

    /**
     * The chat task reads masterLoginModel.chatServer, so this queue can run only after master
     * info is known.
     */
    @Override
    public LPSDKTaskQueue createChatTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        LPSDKTaskQueue taskQueue = new LPSDKTaskQueue(listener);
        taskQueue.addTaskItem(new TaskItemChatServer(null));
        return taskQueue;
    }

    /**
     * Used after switchRoom: fetches master info, then logs into the room server. It replaces
     * initiateTaskQueue so onDestroy and the login handler act on this queue. The switch flag
     * makes the login initialise the AV manager that switchRoom destroyed.
     */
    @Override
    public LPSDKTaskQueue createRoomTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        isSwitchRoomConnectionTask = true;
        LPSDKTaskQueue taskQueue = new LPSDKTaskQueue(listener);
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.DEEPLINK) {
            taskQueue.addTaskItem(new TaskItemGetMasterInfoDeepLink(null));
        } else {
            taskQueue.addTaskItem(new TaskItemGetMasterInfo(null));
        }
        taskQueue.addTaskItem(new TaskItemRoomServer(null));
        initiateTaskQueue = taskQueue;
        return taskQueue;
    }

    @Override
    public void stopRSCheck() {
        LPRxUtils.unSubscribe(disposeOfCheckRsConnectState);
        // Setting the queue to null makes the next autoReconnectRS build a new one instead of
        // restarting this one.
        if (reconnectQueue != null) {
            reconnectQueue.stop();
            reconnectQueue = null;
        }
    }

    @Override
    public void setLaunchListener(LPLaunchListener lpLaunchListener) {
        this.lpLaunchListener = lpLaunchListener;
    }

    public void changeGroupMap(LPGroupMapModel group) {
        groupMap = group;
    }

    public void setPartnerId(String pid) {
        this.partnerId = pid;
    }

    /**
     * Going to the background after "mediaPublish" but before "firstFrame" records firstFrame
     * through the proxy and reports "61" right away, so that report still goes out while no frame
     * is shown.
     */
    public void updateBGState(boolean isBackground) {
        this.isBackground = isBackground;
        if (isBackground && LaunchQueueExecuteProxy.getInstance().isExecuted("mediaPublish") && !LaunchQueueExecuteProxy.getInstance().isExecuted("firstFrame")) {
            LaunchQueueExecuteProxy.getInstance().execute("firstFrame");
            firstFrameReport("61");
        }
    }


    public void releaseLpLaunchStepsEmitter() {
        lpLaunchStepsEmitter = null;

    }

    /**
     * The partner config is parsed twice: into a JSONObject for the native player and into the
     * typed config. A JSON parse failure only skips the player parameters. enterRoomType "1" with
     * parent info selects the parent room and the parent user's token; anything else uses the
     * response's own room and token. mCurrentUser must already be set by setUser.
     */
    private void processRoomEnterFromHttpServer(LPEnterRoomNative roomNative) {
        this.roomNative = roomNative;
        String partnerConfig = roomNative.partnerConfig.toString();
        Log.i("LPEnterRoomNative", "webServerPaint:response" + partnerConfig);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(partnerConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lpPartnerConfig = LPJsonUtils.parseJsonObject(roomNative.partnerConfig, LPEnterRoomNative.LPPartnerConfig.class);
        if (!TextUtils.isEmpty(lpPartnerConfig.studyRoomConfigs))
            lpPartnerConfig.lpStudyLiveDefinition = LPJsonUtils.parseString(lpPartnerConfig.studyRoomConfigs, LPStudyLiveDefinition.class);
        lpPartnerConfig.expressions = getRoomListener().getEmoji();
        mEnterRoomResult = roomNative;
        if (roomNative.enterRoomType.equals("1") && roomNative.parentRoomInfo != null) {
            mRoomInfo = roomNative.parentRoomInfo.parentRoomInfo;
            mRoomToken = roomNative.parentRoomInfo.enterRoomParentUser.token;
        } else {
            mRoomInfo = roomNative.roomInfo;
            mRoomToken = roomNative.token;
        }
        if (jsonObject != null) {
            // Player parameters are pushed only for the AV_SDK engine, and only when the config
            // parsed as JSON.
            if (mRoomInfo.roomEngineType == LPPlayerType.AV_SDK) {
                LivePlayer.setParameter(jsonObject);
            }
        }
        partnerId = mEnterRoomResult.partnerId;
        mCurrentUser.avatar = mEnterRoomResult.userData.avatar;
        mCurrentUser.number = checkUserNumber(mEnterRoomResult.userData.number);
        mCurrentUser.teamId = teamworkId;
        // Any exception, for example from a missing parentRoomInfo, leaves the group id at 0.
        try {
            mCurrentUser.groupId = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.groupId;
        } catch (Exception e) {
            mCurrentUser.groupId = 0;
        }
        if (lpPartnerConfig != null && lpPartnerConfig.ms != null) {
            if (!TextUtils.isEmpty(lpPartnerConfig.ms.wssIp)) {
                lpIpAddressMS = new LPIpAddress();
                lpIpAddressMS.url = lpPartnerConfig.ms.url;
            }
        }
    }

    /**
     * An empty or "0" number is replaced by a generated one, stored in shared preferences and
     * reused for 24 hours (86,400,000 ms). A saved time of 0 means nothing has been stored. New
     * numbers are millis * 100 plus a random 0 to 99; at 5000 ms with random 42 that gives
     * "500042". Any other number is returned unchanged.
     */
    private String checkUserNumber(String number) {
        if (TextUtils.isEmpty(number) || number.equals("0")) {
            SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(context, "liveplayer_sp_usernumber");
            long savedTimeStamp = sharePreferenceUtil.getLongValue("timeStamp", 0);
            String savedNumber = sharePreferenceUtil.getStringValue("userNumber", "");
            long currentTimeStamp = System.currentTimeMillis();
            if ((currentTimeStamp - savedTimeStamp) < 24 * 60 * 60 * 1000 && savedTimeStamp != 0) {
                return savedNumber;
            } else {
                number = String.valueOf((currentTimeStamp * 100) + new Random().nextInt(100));
                sharePreferenceUtil.putLong("timeStamp", currentTimeStamp);
                sharePreferenceUtil.putString("userNumber", number);
                return number;
            }
        } else {
            return number;
        }
    }

    private boolean isLightning() {
        return masterLoginModel != null && masterLoginModel.roomServer.url.contains("video-infra.example");
    }

    /**
     * 上报房间连接状态
     */
    @Override
    public void onRSConnectStatusReport(String connStatus, String failureInfo) {
        LPReportParams lpReportParams = new LPReportParams();
        lpReportParams.linkType = LPConstants.LPLinkType.UDP;
        lpReportParams.failureInfo = failureInfo;
        lpReportParams.ls = avManager != null && avManager.getPlayer() != null ?
                avManager.getPlayer().getReportInfo().ls : "";
        lpReportParams.playIndex = getPlayIndex();
        lpReportParams.roomEngineType = "1";
        lpReportParams.videoCodecType = "0";
        lpReportParams.netStatus = UAUtil.getUserAgent(getContext());
        lpReportParams.rsConnStatus = connStatus;
        lpReportParams.rsAddress = masterLoginModel != null ? masterLoginModel.roomServer.url : "";
        if (mRoomServer != null) {
            lpReportParams.ip = mRoomServer.getDns().getDnsAddress(masterLoginModel != null ? masterLoginModel.roomServer.url : "");
        }
        lpReportParams.rsIndex = rsIndex;
        getHubbleManager().onRSConnectStatusReport(lpReportParams);
    }

    /**
     * Needs a non-empty "EventId" entry. It removes that entry from the caller's map and sends the
     * remaining pairs as the event's fields.
     */
    public void onReportLog(HashMap<String, String> map) {
        if (map == null) {
            return;
        }
        String eventId = map.get("EventId");
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        map.remove("EventId");
        getHubbleManager().onEvent(eventId, map);
    }

    @Override
    public void setIsOpenCastScreenMode(boolean isOpen) {
        // getAVManager creates the manager when it is absent, so this call can create one.
        if(getAVManager()!=null){
            getAVManager().setVolumeMode(isOpen);
        }
    }

    @Override
    public void setXStreamToast(int stage) {
        if (lpLaunchListener != null) {
            // Only stages 0 and 1 produce a progress text. Other stages, or a cleared launch
            // listener, send nothing.
            if (stage == 0) {
                lpLaunchListener.onItemStart("正在连接老师音视频xmpp连接成功...");
            } else if (stage == 1) {
                lpLaunchListener.onItemStart("正在连接老师音视频sfu连接成功...");
            }
        }
    }

    @Override
    public void onXStreamPullReport(HashMap<String, String> map, String stepName) {
        // The ls is "" unless a player with report info exists. The link type is always UDP with
        // "0" as the fourth argument.
        getHubbleManager().onXStreamPullReport(map, getPlayIndex(),
                avManager != null && avManager.getPlayer() != null && avManager.getPlayer().getReportInfo() != null ?
                        avManager.getPlayer().getReportInfo().ls : "",
                LPConstants.LPLinkType.UDP, "0", stepName);
    }


    /**
     * 切换课程要更新的内容
     */
    public void switchRoomData() {
        Log.i("LPEnterRoomNative", "--------------->teacher switch    " + (isParentRoom ? "switch to child" : "switch to parent"));
        if (isParentRoom) {
            mCurrentUser.groupId = 0;
            mCurrentUser.number = checkUserNumber(getEnterRoomConfig().userData.number);
            mCurrentUser.avatar = getEnterRoomConfig().userData.avatar;
            mCurrentUser.type = getEnterRoomConfig().userData.type;
            mRoomInfo = getEnterRoomConfig().roomInfo;
            mRoomToken = getEnterRoomConfig().token;
        } else {
            mCurrentUser.groupId = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.groupId;
            mCurrentUser.number = checkUserNumber(getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.number);
            mCurrentUser.avatar = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.avatar;
            mCurrentUser.type = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.type;
            mRoomInfo = getEnterRoomConfig().parentRoomInfo.parentRoomInfo;
            mRoomToken = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.token;
        }
    }

    private LPEnterRoomNative mEnterRoomResult;

    @Override
    public LPEnterRoomNative getEnterRoomConfig() {
        return mEnterRoomResult;
    }

    @Override
    public void changeChatExtension(LPChatExtension extension) {
        this.extension = extension;
    }

    @Override
    public LPChatExtension getChatExtension() {
        // Created on first access with an empty user, so callers never get null.
        if (extension == null) {
            extension = new LPChatExtension();
            extension.user = new LPChatExtension.User();
        }
        return extension;
    }

    @Override
    public LPGroupMapModel getGroupMap() {
        return groupMap;
    }

    /**
     * Every event is reported. A "51" that arrives while in the background also records firstFrame
     * and reports "61", because the foreground path will not do it.
     */
    @Override
    public void onFirstFrameEvent(String hubbleEvent) {
        firstFrameReport(hubbleEvent);
        if (!TextUtils.isEmpty(hubbleEvent) && hubbleEvent.equals("51")) {
            if (isBackground) {
                LaunchQueueExecuteProxy.getInstance().execute("firstFrame");
                firstFrameReport("61");
            }
        }
    }

    /**
     * Collects the link type and ls from the player and, for AV_SDK rooms, the teacher's video
     * codec. Any exception, such as no teacher or a non-numeric user id, is swallowed. The finally
     * block still reports with whatever was gathered: link type null, ls "" and codec "0" by
     * default.
     */
    @Override
    public void onStepEvent() {
        String ls = "";
        LPConstants.LPLinkType downLinkType = null;
        int videoCodecType = 0;
        try {
            if (this.avManager != null && this.avManager.getPlayer() != null) {
                //1，新流程上报下行方式和cdn
                downLinkType = this.avManager.getPlayer().getLinkType();
                ls = this.avManager.getPlayer().getReportInfo().ls;
            }
            //2，上报视频编码
            if (getRoomInfo().roomEngineType == LPPlayerType.AV_SDK) {
                int userId = Integer.parseInt(getTeacherUser().userId);
                LPMediaModel codec = null;
                if (avManager.getPlayer() != null) {
                    codec = avManager.getPlayer().getChmUserMediaModel().get(userId);
                }
                if (codec != null)
                    videoCodecType = codec.getVideoCodec().getLPVideoCodec();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getHubbleManager().onStepEvent(reportIndex, ls, downLinkType, String.valueOf(videoCodecType));
        }
    }

    private void firstFrameReport(String hubbleEvent) {
        //接口快
        if ("61".equals(hubbleEvent) && streamingFromQuickInfo) {
            streamingFromQuickInfo = false;
            hubbleEvent = "71";
        }
        LPConstants.LPLinkType downLinkType = null;
        String socket = "";
        try {
            String userId = getTeacherUser() != null ? getTeacherUser().userId : "";
            // Looks up the teacher's stream by numeric user id. A missing teacher gives "" and a
            // parse exception, which is swallowed, leaving the link type null and the socket "".
            LPAVMediaModel mediaModel = avManager != null ? avManager.getPlayer().getChmUserStream().get(Integer.parseInt(userId)) : null;
            if (mediaModel != null) {
                downLinkType = mediaModel.userLinkType;
                socket = new LPIpAddress(mediaModel.userIpAddr, mediaModel.userPort).getAll();
            }
        } catch (Exception e) {

        } finally {
            // The report, the launch-step emission and the log happen in finally, so they run even
            // when the stream lookup fails.
            getHubbleManager().onFirstFrameEvent(hubbleEvent, reportIndex, socket, downLinkType);
            if (lpLaunchStepsEmitter != null) {
                lpLaunchStepsEmitter.onNext(hubbleEvent);
            }
            LPLogger.e("_hub", hubbleEvent + " " + System.currentTimeMillis());
        }
    }


    PublishSubject<LPVideoSizeModel> getVideoSizeChangePublishSubject() {
        if (videoSizeChangePublishSubject == null) {
            videoSizeChangePublishSubject = PublishSubject.create();
        }
        return videoSizeChangePublishSubject;
    }

    @Override
    public String getPlayIndex() {
        return reportIndex;
    }


    @Override
    public Observable<String> getLpLaunchStepObservable() {
        return lpLaunchStepsObservable;
    }

    @Override
    public boolean getStreamingFromQuickInfo() {
        return streamingFromQuickInfo;
    }

    @Override
    public void notifyFirstFrame() {
        // Clears the launch listener so no launch error or progress text is sent after the first
        // frame.
        lpLaunchListener = null;
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return lpPartnerConfig;
    }

    @Override
    public void requestExpression(final String courseId, final int count) {

        // While a request is still running, another call is ignored.
        if (disposeOfRequestExpression != null && !disposeOfRequestExpression.isDisposed()) {
            return;
        }

        disposeOfRequestExpression = getWebServer()
                .getExpression(courseId, count)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<LPExpressionListModel>() {
                    @Override
                    public void accept(LPExpressionListModel lpExpressionListModel) throws Exception {

                        // The list becomes empty on the first response. It is replaced only when a
                        // response carries a list, so an empty response keeps the previous list.
                        if (quickReplyExpressionList == null) {
                            quickReplyExpressionList = new ArrayList<>();
                        }

                        if (lpExpressionListModel != null && lpExpressionListModel.expression_list != null) {
                            quickReplyExpressionList = lpExpressionListModel.expression_list;
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    @Override
    public ArrayList<LPExpressionModel> getQuickReplyExpression() {
        return quickReplyExpressionList;
    }

    @Override
    public String getTeamworkId() {
        return teamworkId;
    }

    @Override
    public String getTeamworkGroupId() {
        return teamworkGroupId;
    }

    @Override
    public String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    @Override
    public String getSystemModel() {
        return android.os.Build.MODEL;
    }

    @Override
    public String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    @Override
    public boolean isParentRoom() {
        return isParentRoom;
    }

    public void setOnRoomTypeChangeListener(OnRoomTypeChangeListener onRoomTypeChangeListener) {
        this.roomTypeChangeListener = onRoomTypeChangeListener;
    }

    @Override
    public String getMemoryInfo() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        // Integer division by 1,048,576, so 1,610,612,736 available bytes gives "1536MB".
        long availMemMB = outInfo.availMem / (1024 * 1024);
        return (availMemMB + "MB");
    }

    @Override
    public String getCPUUsage() {
        return systemInfoUtil.getCPUUsage();
    }

    @Override
    public String getCPUUsageSys() {
        return systemInfoUtil.getCPUUsageSys();
    }

    @Override
    public String getCPUUsageApp() {
        return systemInfoUtil.getCPUUsageApp();
    }

    @Override
    public void setAudioModel(int audioModel) {
        // Uses the field directly, so the AV manager must already exist.
        avManager.setAudioModel(audioModel);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        updateBGState(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        updateBGState(true);
    }

    /**
     * 在主线程把自身注册为页面生命周期的监听
     */
    public void addLifecycleObserver() {
        if (context instanceof AppCompatActivity) {
            new Handler(Looper.getMainLooper()).post(() -> ((AppCompatActivity) context).getLifecycle().addObserver(this));
        }
    }

    /**
     * The version comes from the application meta-data key and is cached after the first non-empty
     * read. A NameNotFoundException leaves it null.
     */
    @Override
    public String getVersion() {
        if (TextUtils.isEmpty(version)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                version = applicationInfo.metaData.getString("BJHLWZZBLivePlayerCoreVersion");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return version;
    }

    @Override
    public String getAppVersion() {
        return PackageUtils.getVersionName(context);
    }

    @Override
    public LPConstants.LPUserType getRole() {
        return getCurrentUser().type;
    }

    /**
     * 快速进入教室
     */
    class TaskItemRoomQuickEnter extends LPSDKTaskQueue.TaskItem<LPEnterRoomNative> {
        private Disposable subscriptionOfRequest;
        private Disposable subscriptionOfRequestDNS;

        TaskItemRoomQuickEnter(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
            msg = "获取课程信息";
            tag = "php";
        }

        private String getFreeFlow() {
            try {
                return NetUtil.getOperatorType(context) == NetUtil.OperatorType.UNICOM
                        && NetUtil.getNetworkState(context) != 1 ? "1" : "0";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "0";
        }

        /**
         * Records step11, then tries the DNS request. Only if that fails does it send the plain
         * request, and only that one's failure becomes the item's error and a launch error.
         * requestExpression starts at the same time with the partnerId held before the response
         * sets it.
         */
        @Override
        public void run() {
            long timeInMills = System.currentTimeMillis();
            LPLogger.e("play_ana", timeInMills + " call fast php server " + (timeInMills - LiveRoomImpl.time));
            LPHubbleManager.stepMap.put("step11", String.valueOf(timeInMills));
            onStepEvent();
            subscriptionOfRequestDNS = getWebServer().requestEnterRoomQuickDNS(
                    mRoomInfo.roomId, mCurrentUser.number, mCurrentUser.name, mCurrentUser.type, mCurrentUser.avatar, teamworkId, mEnterRoomSign)
                    .subscribe(lpEnterRoomN -> {
                        LPRxUtils.dispose(subscriptionOfRequestDNS);
                        execute(lpEnterRoomN);
                    }, throwable -> {
                        subscriptionOfRequest = getWebServer().requestEnterRoomQuick(
                                mRoomInfo.roomId, mCurrentUser.number, mCurrentUser.name, mCurrentUser.type, mCurrentUser.avatar, teamworkId, mEnterRoomSign)
                                .subscribe(lpEnterRoomN -> {
                                    LPRxUtils.dispose(subscriptionOfRequest);
                                    execute(lpEnterRoomN);
                                }, throwable1 -> {
                                    setError(LPError.getNewError(throwable1));
                                    if (lpLaunchListener != null) {
                                        String errorMessage = throwable1.getMessage();
                                        LPFileLog.d(LPSDKContextImpl.class, "requestEnterRoomQuick failed reason : " + errorMessage);
                                        lpLaunchListener.onLaunchError(LPError.getNewError(throwable1), msg);
                                    }
                                });
                    });
            requestExpression(partnerId, 1);
        }

        /**
         * processRoomEnterFromHttpServer runs first because it sets mRoomInfo, partnerId and the
         * user fields used below. Master info comes from the parent info when enterRoomType is
         * "1". The AV manager is initialised with UDP both ways. setResult comes last, so the
         * room-server item starts only once masterLoginModel is set.
         */
        private void execute(LPEnterRoomNative roomNative) {
            LPFileLog.d(LPSDKContextImpl.class, "requestEnterRoomQuick success");

            long timeInMills = System.currentTimeMillis();
            LPLogger.e("play_ana", timeInMills + " php fast server back " + (timeInMills - LiveRoomImpl.time));
            processRoomEnterFromHttpServer(roomNative);
            LPHubbleManager.stepMap.put("step12", String.valueOf(timeInMills));
            onStepEvent();
            onFirstFrameEvent("12");
            LPMediaServerInfoModel info = new LPMediaServerInfoModel();
            List<LPResRoomActiveUserModel> modelList;
            if (roomNative.enterRoomType.equals("1") && roomNative.parentRoomInfo != null) {
                masterLoginModel = roomNative.parentRoomInfo.masterLoginInfo;
                info.roomId = roomNative.parentRoomInfo.parentRoomInfo.roomId;
                modelList = roomNative.parentRoomInfo.quickActiveUser.user_list;
            } else {
                masterLoginModel = roomNative.masterLoginInfo;
                info.roomId = mRoomInfo.roomId;
                modelList = roomNative.quickActiveUser.user_list;
            }
            masterLoginModel.xStreamToken = roomNative.xStreamToken;
            mCurrentUser.userId = String.valueOf(masterLoginModel.userId);
            info.cdnDomains = masterLoginModel.cdnDomains;
            info.downLinkType = LPConstants.LPLinkType.UDP;
            info.upLinkType = LPConstants.LPLinkType.UDP;
            info.downLinkServerList = masterLoginModel.downlinkServerList;
            info.upLinkServerList = masterLoginModel.uplinkServerList;
            getAVManager().init((int) masterLoginModel.userId, info);
            LPFileLog.d(LPSDKContextImpl.class, "PHP avManager init");
            disposableOfVideoSizeChange = getAVManager().getPlayer().getObservableOfFirstFrame().subscribe(new Consumer<LPVideoSizeModel>() {
                @Override
                public void accept(LPVideoSizeModel lpVideoSizeModel) throws Exception {
                    getVideoSizeChangePublishSubject().onNext(lpVideoSizeModel);
                    ZenbeRixFileLogger.getInstance().checkAndUpload();
                }
            });
            // Every active user's media goes to the media view model, and the teacher becomes the
            // teacher user. A non-empty list sets streamingFromQuickInfo, which turns the next
            // "61" report into "71".
            for (LPResRoomActiveUserModel user : modelList) {
                if (user.getType() == LPConstants.LPUserType.Teacher) {
                    setTeacherUser(user);
                }
                getMediaVM().setFastVideoUser(user.getMediaModel());
                streamingFromQuickInfo = true;
            }
            setResult(roomNative);
        }

        @Override
        public void onCancel() {
            LPRxUtils.unSubscribe(subscriptionOfRequest);
            LPRxUtils.unSubscribe(subscriptionOfRequestDNS);
        }
    }


    /**
     * Deep-link version of the fast enter. It uses the deep-link endpoints, sends no teamworkId
     * and does not request expressions; otherwise it processes the response the same way.
     */
    class TaskItemRoomQuickEnterDeepLink extends LPSDKTaskQueue.TaskItem<LPEnterRoomNative> {
        private Disposable subscriptionOfRequest;
        private Disposable subscriptionOfRequestDNS;

        TaskItemRoomQuickEnterDeepLink(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
            msg = "获取课程信息";
            tag = "php";
        }

        @Override
        public void run() {
            long timeInMills = System.currentTimeMillis();
            LPLogger.e("play_ana", timeInMills + " call fast php server " + (timeInMills - LiveRoomImpl.time));
            LPHubbleManager.stepMap.put("step11", String.valueOf(timeInMills));
            onStepEvent();
            subscriptionOfRequestDNS = getWebServer().requestEnterRoomQuickDNSDeepLink(
                    mRoomInfo.roomId, mCurrentUser.number, mCurrentUser.name, mCurrentUser.type, mCurrentUser.avatar, mEnterRoomSign)
                    .subscribe(lpEnterRoomN -> {
                        LPRxUtils.dispose(subscriptionOfRequestDNS);
                        execute(lpEnterRoomN);
                    }, throwable -> {
                        subscriptionOfRequest = getWebServer().requestEnterRoomQuickDeepLink(
                                mRoomInfo.roomId, mCurrentUser.number, mCurrentUser.name, mCurrentUser.type, mCurrentUser.avatar, mEnterRoomSign)
                                .subscribe(lpEnterRoomN -> {
                                    LPRxUtils.dispose(subscriptionOfRequest);
                                    execute(lpEnterRoomN);
                                }, throwable1 -> {
                                    setError(LPError.getNewError(throwable1));
                                    if (lpLaunchListener != null) {
                                        String errorMessage = throwable1.getMessage();
                                        LPFileLog.d(LPSDKContextImpl.class, "requestEnterRoomQuick failed reason : " + errorMessage);
                                        lpLaunchListener.onLaunchError(LPError.getNewError(throwable1), msg);
                                    }
                                });
                    });
        }

        private void execute(LPEnterRoomNative roomNative) {
            LPFileLog.d(LPSDKContextImpl.class, "requestEnterRoomQuick success");

            long timeInMills = System.currentTimeMillis();
            LPLogger.e("play_ana", timeInMills + " php fast server back " + (timeInMills - LiveRoomImpl.time));
            processRoomEnterFromHttpServer(roomNative);
            LPHubbleManager.stepMap.put("step12", String.valueOf(timeInMills));
            onStepEvent();
            onFirstFrameEvent("12");
            LPMediaServerInfoModel info = new LPMediaServerInfoModel();
            List<LPResRoomActiveUserModel> modelList;
            if (roomNative.enterRoomType.equals("1") && roomNative.parentRoomInfo != null) {
                masterLoginModel = roomNative.parentRoomInfo.masterLoginInfo;
                info.roomId = roomNative.parentRoomInfo.parentRoomInfo.roomId;
                modelList = roomNative.parentRoomInfo.quickActiveUser.user_list;
            } else {
                masterLoginModel = roomNative.masterLoginInfo;
                info.roomId = mRoomInfo.roomId;
                modelList = roomNative.quickActiveUser.user_list;
            }
            masterLoginModel.xStreamToken = roomNative.xStreamToken;
            mCurrentUser.userId = String.valueOf(masterLoginModel.userId);
            info.cdnDomains = masterLoginModel.cdnDomains;
            info.downLinkType = LPConstants.LPLinkType.UDP;
            info.upLinkType = LPConstants.LPLinkType.UDP;
            info.downLinkServerList = masterLoginModel.downlinkServerList;
            info.upLinkServerList = masterLoginModel.uplinkServerList;
            getAVManager().init((int) masterLoginModel.userId, info);
            LPFileLog.d(LPSDKContextImpl.class, "deepLinkPHP avManager init");
            disposableOfVideoSizeChange = getAVManager().getPlayer().getObservableOfFirstFrame().subscribe(new Consumer<LPVideoSizeModel>() {
                @Override
                public void accept(LPVideoSizeModel lpVideoSizeModel) throws Exception {
                    getVideoSizeChangePublishSubject().onNext(lpVideoSizeModel);
                    ZenbeRixFileLogger.getInstance().checkAndUpload();
                }
            });
            for (LPResRoomActiveUserModel user : modelList) {
                if (user.getType() == LPConstants.LPUserType.Teacher) {
                    setTeacherUser(user);
                }
                getMediaVM().setFastVideoUser(user.getMediaModel());
                streamingFromQuickInfo = true;
            }
            setResult(roomNative);
        }

        @Override
        public void onCancel() {
            LPRxUtils.unSubscribe(subscriptionOfRequest);
            LPRxUtils.unSubscribe(subscriptionOfRequestDNS);
        }
    }

    /**
     * 教室信息
     */
    private class TaskItemGetMasterInfo extends LPSDKTaskQueue.TaskItem<LPLoginModel> {
        private Disposable subscription;
        private Disposable subscriptionDNS;

        TaskItemGetMasterInfo(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
            msg = "连接教室";
            tag = "ms";
        }

        @Override
        public void run() {
            subscriptionDNS = getWebServer().requestMasterInfoDNS(isParentRoom ? "2" : "1", String.valueOf(getEnterRoomConfig().roomInfo.roomId),
                    mCurrentUser.avatar, mCurrentUser.getName(), mCurrentUser.getNumber(), partnerId, mCurrentUser.type, mEnterRoomSign)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loginModel -> {
                        LPRxUtils.dispose(subscriptionDNS);
                        execute(loginModel);
                    }, throwable -> {
                        subscription = getWebServer().requestMasterInfo(isParentRoom ? "2" : "1", String.valueOf(getEnterRoomConfig().roomInfo.roomId),
                                mCurrentUser.avatar, mCurrentUser.getName(), mCurrentUser.getNumber(), partnerId, mCurrentUser.type, mEnterRoomSign)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(loginModel -> {
                                    LPRxUtils.dispose(subscription);
                                    execute(loginModel);
                                }, throwable1 -> {
                                    setError(LPError.getNewError(throwable1));
                                    if (lpLaunchListener != null) {
                                        lpLaunchListener.onLaunchError(LPError.getNewError(throwable1), msg);
                                    }
                                });
                    });
            // Runs right away, before any response, so a room without a type counts as Multi for
            // the room-server login.
            if (mRoomInfo.roomType == null) {
                mRoomInfo.roomType = LPConstants.LPRoomType.Multi;
            }
        }

        /**
         * Stores the new master info and user id and copies the timestamp into the enter response.
         * The TRTC token and app id are updated only when both the stored and the new config
         * exist. A teacher among the active users becomes the teacher user.
         */
        private void execute(LPLoginModel loginModel) {
            masterLoginModel = loginModel;
            mCurrentUser.userId = String.valueOf(masterLoginModel.userId);
            roomNative.timestamp = loginModel.timestamp;
            if (mEnterRoomResult.trtcConfig != null && loginModel.trtcConfig != null) {
                mEnterRoomResult.trtcConfig.token = loginModel.trtcConfig.token;
                mEnterRoomResult.trtcConfig.appId = loginModel.trtcConfig.appId;
            }
            if (loginModel.activeUser != null && loginModel.activeUser.user_list != null) {
                for (LPResRoomActiveUserModel user : loginModel.activeUser.user_list) {
                    if (user.getType() == LPConstants.LPUserType.Teacher) {
                        setTeacherUser(user);
                    }
                }
            }
            setResult(loginModel);
        }

        @Override
        public void onCancel() {
            LPRxUtils.unSubscribe(subscription);
            LPRxUtils.unSubscribe(subscriptionDNS);
        }
    }

    /**
     * Deep-link version of the master-info fetch. Its execute does not copy the timestamp or the
     * TRTC fields.
     */
    private class TaskItemGetMasterInfoDeepLink extends LPSDKTaskQueue.TaskItem<LPLoginModel> {
        private Disposable subscription;
        private Disposable subscriptionDNS;

        TaskItemGetMasterInfoDeepLink(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
            msg = "连接教室";
            tag = "ms";
        }

        @Override
        public void run() {
            subscriptionDNS = getWebServer().requestMasterInfoDNSDeepLink(isParentRoom ? "2" : "1",
                    String.valueOf(getEnterRoomConfig().roomInfo.roomId), mCurrentUser.avatar, mCurrentUser.getName(), mCurrentUser.getNumber(),
                    partnerId, mCurrentUser.type, mEnterRoomSign)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loginModel -> {
                        LPRxUtils.dispose(subscriptionDNS);
                        execute(loginModel);
                    }, throwable -> {
                        subscription = getWebServer().requestMasterInfoDeepLink(isParentRoom ? "2" : "1",
                                String.valueOf(getEnterRoomConfig().roomInfo.roomId), mCurrentUser.avatar, mCurrentUser.getName(), mCurrentUser.getNumber(),
                                partnerId, mCurrentUser.type, mEnterRoomSign)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(loginModel -> {
                                    LPRxUtils.dispose(subscription);
                                    execute(loginModel);
                                }, throwable1 -> {
                                    setError(LPError.getNewError(throwable1));
                                    if (lpLaunchListener != null) {
                                        lpLaunchListener.onLaunchError(LPError.getNewError(throwable1), msg);
                                    }
                                });
                    });
            if (mRoomInfo.roomType == null) {
                mRoomInfo.roomType = LPConstants.LPRoomType.Multi;
            }
        }

        private void execute(LPLoginModel loginModel) {
            masterLoginModel = loginModel;
            mCurrentUser.userId = String.valueOf(masterLoginModel.userId);
            if (loginModel.activeUser != null && loginModel.activeUser.user_list != null) {
                for (LPResRoomActiveUserModel user : loginModel.activeUser.user_list) {
                    if (user.getType() == LPConstants.LPUserType.Teacher) {
                        setTeacherUser(user);
                    }
                }
            }
            setResult(loginModel);
        }

        @Override
        public void onCancel() {
            LPRxUtils.unSubscribe(subscription);
            LPRxUtils.unSubscribe(subscriptionDNS);
        }
    }

    /**
     * 检测网络
     */
    private class TaskItemNetCheck extends LPSDKTaskQueue.TaskItem<Boolean> {
        private Disposable connectivitySubscription;

        TaskItemNetCheck(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
            msg = "检测网络";
            tag = "checkNet";
        }

        @Override
        public void run() {
            connectivitySubscription = ReactiveNetwork.observeNetworkConnectivity(getContext().getApplicationContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(connectivity -> {
                        LPLogger.i("network is : " + connectivity.typeName());
                        NetworkInfo.State state = connectivity.state();
                        LPRxUtils.unSubscribe(connectivitySubscription);
                        if (state == NetworkInfo.State.DISCONNECTED || state == NetworkInfo.State.UNKNOWN ||
                                state == NetworkInfo.State.DISCONNECTING) {
                            setError(LPError.getNewError(LPError.CODE_ERROR_NETWORK_FAILURE, "网络错误，当前网络为 " + connectivity.typeName()));
                            LPHubbleManager.isReEnterRoom = true;
                        } else {
                            setResult(true);
                        }
                    });
        }


        @Override
        public void onCancel() {
            LPRxUtils.unSubscribe(connectivitySubscription);
        }
    }

    /**
     * 连接聊天服务
     */
    private class TaskItemChatServer extends LPSDKTaskQueue.TaskItem<LPResChatLoginModel> {
        private Disposable loginSuccessSubscription;

        TaskItemChatServer(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            chatServer = getChatServer();

            if (chatServer.getWSConnectionState() == BJWebSocketClient.State.Connected) {
                chatServer.disconnect();
            }
            chatServer.setAddress(masterLoginModel.chatServer.url);
            Log.i("chatServer", masterLoginModel.chatServer.url);
            chatServer.setBackupIpAddrs(masterLoginModel.chatServerProxyList);
            LPFileLog.d(LPSDKContextImpl.class, "chat server connect");
            chatServer.connect();

            loginSuccessSubscription = chatServer.getObservableOfLogin()
                    .map(new Function<LPResChatLoginModel, LPResChatLoginModel>() {
                        @Override
                        public LPResChatLoginModel apply(LPResChatLoginModel lpResChatLoginModel) throws Exception {
                            mChatLoginModel = lpResChatLoginModel;
                            return lpResChatLoginModel;
                        }
                    })
                    .subscribe(new Consumer<LPResChatLoginModel>() {
                        @Override
                        public void accept(LPResChatLoginModel lpResChatLoginModel) throws Exception {
                            LPFileLog.d(LPSDKContextImpl.class, "chat server login success");
                            setResult(lpResChatLoginModel);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            String errorMessage = throwable.getMessage();
                            LPFileLog.d(LPSDKContextImpl.class, "chat server login failed reason : " + errorMessage);
                        }
                    });
            mCurrentUser.appGroupId = getRoomListener().getAppGroupId();
            chatServer.login(String.valueOf(mRoomInfo.roomId), mCurrentUser, teamworkGroupId, mRoomToken);
        }


        @Override
        public void onCancel() {
            LPRxUtils.unSubscribe(loginSuccessSubscription);
        }
    }


    /**
     * 连接教室服务
     */
    private class TaskItemRoomServer extends LPSDKTaskQueue.TaskItem<LPResRoomLoginModel> {
        /**
         * retryIndex belongs to one item and grows each time run is called on that item.
         */
        private Disposable subscription;
        private int retryIndex = 0;

        TaskItemRoomServer(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
            msg = "获取教室信息";
            tag = "rs";
        }

        @Override
        public void run() {
            final LPRoomServer roomServer = getRoomServer();
            // 异常后，需要重连的情形
            if (roomServer.getWSConnectionState() == BJWebSocketClient.State.Connected) {
                roomServer.disconnect();
                onRSConnectStatusReport("6", "");
            }
            // Re-arms the failure watch with a new random delay for this connection.
            resetRoomServerFailure();
            roomServer.setAddress(masterLoginModel.roomServer.url);

            // Each run moves to the next address. With three proxies: run 1 uses the primary url,
            // run 2 proxy 1, run 3 proxy 2. From run 4 the primary set above stays. Proxy 0 is
            // never selected here but stays in the backup list.
            if (retryIndex < masterLoginModel.roomServerProxyList.size()) {
                if (retryIndex == 0) {
                    roomServer.setAddress(masterLoginModel.roomServer.url);
                } else {
                    roomServer.setAddress(masterLoginModel.roomServerProxyList.get(retryIndex).url);
                }
                retryIndex++;
            }

            roomServer.setBackupIpAddrs(masterLoginModel.roomServerProxyList);

            HashMap<String, Object> map = new HashMap<>();
            map.put("class_id", String.valueOf(mRoomInfo.roomId));
            map.put("user_id", String.valueOf(masterLoginModel.userId));
            roomServer.setInitCommonParams(map);


            LPFileLog.d(LPSDKContextImpl.class, "room server connect");
            roomServer.connect();
            // A new rsIndex is made right after connect, so the "1" report and every later report
            // of this attempt share it.
            rsIndex = LPTimeUtil.fromIndex(new Date());
            onRSConnectStatusReport("1", "");

            // "Parent" here means the current mRoomInfo is not the enter response's own room. The
            // result is mirrored into the enter response for other readers.
            if (mEnterRoomResult.parentRoomInfo == null) { //只有主教室
                isParentRoom = true;
            } else {
                isParentRoom = mRoomInfo.roomId != mEnterRoomResult.roomInfo.roomId;
            }
            mEnterRoomResult.isParentRoom = isParentRoom;
            LPConstants.LPSpeakState mySpeakState = LPConstants.LPSpeakState.Free;
            if (mRoomInfo.roomType == LPConstants.LPRoomType.Multi) {
                mySpeakState = LPConstants.LPSpeakState.Limit;
            }
            // 等待登录返回，10秒超时
            subscription = roomServer.getObservableOfLogin()
                    .timeout(10, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleRoomServerLoginRes, throwable -> {
                        String errorMessage = throwable.getMessage();
                        LPFileLog.d(LPSDKContextImpl.class, "room server login failed reason : " + errorMessage);
                        roomServer.disconnect();
                        handleFinalError(throwable);
                    });

            if (!isParentRoom) {
                mCurrentUser.groupId = 0;
            }

            if (getRoomListener().isUseTinyGroup()) {
                mCurrentUser.appGroupId = getRoomListener().getAppGroupId();
            }
            mCurrentUser.deviceId = HubbleStatisticsSDK.getDeviceId();
            mCurrentUser.appVersion = PackageUtils.getVersionName(context);
            LPFileLog.d(LPSDKContextImpl.class, "room server login");
            // Needs lpPartnerConfig to be set, since it reads the preferred link type and the
            // link-type consistency flag.
            roomServer.login(mRoomInfo.title, mySpeakState, mCurrentUser, mRoomToken,
                    lpPartnerConfig.liveTeacherPreferredLinkType.getType(), lpPartnerConfig.liveLinkTypeConsistency, getPartnerId(),
                    getRoomListener().getLessonId(), teamworkId);
        }

        /**
         * 处理最终错误信息和上报
         *
         * @param throwable
         */
        private void handleFinalError(Throwable throwable) {
            if (isSwitchRoomConnectionTask && liveRoomListener != null) {
                liveRoomListener.showSwithRoomError();
            }
            if (!throwable.toString().contains("TimeoutException")) {
                onRSConnectStatusReport("5", throwable.toString());
            }
            getHubbleManager().onRSErrorReport(throwable.toString(), "5327028541679616"
                    , "loginRS", webServer.getDns().getDnsAddress(masterLoginModel != null ? masterLoginModel.roomServer.url : ""));

            LPRxUtils.unSubscribe(subscription);
            onRSConnectStatusReport("6", "");
            setError(LPError.getNewError(LPError.CODE_ERROR_ROOMSERVER_FAILED));

            String errorMessage = throwable.getMessage();
            LPFileLog.d(LPSDKContextImpl.class, "room server login failed reason : " + errorMessage);
        }

        /**
         * 处理room server登录返回信息
         *
         * @param lpLoginModel
         */
        private void handleRoomServerLoginRes(LPResRoomLoginModel lpLoginModel) {
            LPFileLog.d(LPSDKContextImpl.class, "room server login success ");
            LPRxUtils.dispose(subscription);
            onRSConnectStatusReport("4", "");
            session = lpLoginModel.session;
            if (lpLoginModel.code != 0) {
                onRSConnectStatusReport("10", "lpLoginModel.code : " + lpLoginModel.code);
                switchLimit = 0;
                Log.i("LPEnterRoomNative", "RoomServer:code" + lpLoginModel.code);
                if (lpLoginModel.code == 2) {  //  超过人数限制
                    setError(LPError.getNewError(LPError.CODE_ERROR_MAX_STUDENT, "房间人数超过限制"));
                    if (lpLaunchListener != null) {
                        lpLaunchListener.onLaunchError(LPError.getNewError(LPError.CODE_ERROR_MAX_STUDENT, "房间人数超过限制"), msg);
                    }
                } else if (lpLoginModel.code == 3) { //踢出房间
                    setError(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT, "您已被踢出房间"));
                    if (lpLaunchListener != null) {
                        lpLaunchListener.onLaunchError(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT, "您已被踢出房间"), msg);
                    }
                } else {
                    setError(LPError.getNewError(LPError.CODE_ERROR_ROOMSERVER_FAILED, "enter roomserver failed"));
                    if (lpLaunchListener != null) {
                        lpLaunchListener.onLaunchError(LPError.getNewError(LPError.CODE_ERROR_ROOMSERVER_FAILED, "roomserver登录失败"), msg);
                    }
                }
                return;
            }

            Log.i("LPEnterRoomNative", "RoomServer:switchClassV2" + lpLoginModel.switchClassV2);
            Log.i("LPEnterRoomNative", "RoomServer:isParentRoom" + isParentRoom);
            // A switchClassV2 answer moves to the other room up to three times: the first three
            // redirects are followed and a fourth is accepted as a normal login. An exception
            // during the switch falls through to the normal success path.
            if ((lpLoginModel.switchClassV2 == 1) && (switchLimit < 3)) {
                switchLimit++;
                Log.i("LPEnterRoomNative", "RoomServer:isParentRoom" + isParentRoom);
                onCancel();
                try {
                    LPEnterRoomNative.LPEnterRoomUser user;
                    if (isParentRoom) {
                        //切子教室
                        Log.i("LPEnterRoomNative", "--------------->switch to child");
                        user = getEnterRoomConfig().userData;
                        mCurrentUser.groupId = 0;
                        mCurrentUser.number = checkUserNumber(user.number);
                        mCurrentUser.avatar = user.avatar;
                        mCurrentUser.type = user.type;
                        mRoomInfo = getEnterRoomConfig().roomInfo;
                        mRoomToken = getEnterRoomConfig().token;
                    } else {
                        //切主教室
                        Log.i("LPEnterRoomNative", "--------------->switch to parent");
                        user = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser;
                        mCurrentUser.groupId = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.groupId;
                        mCurrentUser.number = checkUserNumber(user.number);
                        mCurrentUser.avatar = user.avatar;
                        mCurrentUser.type = user.type;
                        mRoomInfo = getEnterRoomConfig().parentRoomInfo.parentRoomInfo;
                        mRoomToken = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.token;
                    }
                    // The old room server is closed and reported as "6", and its subscriptions are
                    // dropped. The global view model is destroyed and resubscribed while the
                    // server is replaced. A new room-server item is then inserted into the paused
                    // queue and the queue resumes; this item never sets a result.
                    LPRxUtils.unSubscribe(subscriptionOfRoomServerFailure);
                    LPRxUtils.unSubscribe(subscriptionOfRoomServerStateChange);
                    LPRxUtils.unSubscribe(subscriptionOfRoomServerErrorInfo);
                    LPRxUtils.unSubscribe(subscriptionOfRoomServerOnMessageErrorInfo);
                    LPRxUtils.unSubscribe(subscriptionOfRoomServerREQError);
                    LPRxUtils.unSubscribe(subscriptionOfRoomServerREQSend);
                    LPRxUtils.unSubscribe(subscriptionOfRoomServerReportLog);
                    mRoomServer.disconnect();
                    onRSConnectStatusReport("6", "");
                    getGlobalVM().onDestroy();
                    mRoomServer.release();
                    mRoomServer = null;
                    getGlobalVM().subscribeObservers();
                    isSwitchRoomConnectionTask = true;
                    getQueue().pause();
                    getQueue().insertTaskItemDuringProcessing(new TaskItemRoomServer(null));
                    getQueue().resume();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mRoomLoginModel = lpLoginModel;
            // After a switch the AV manager is initialised again. With link-type consistency 1,
            // both directions use the server's link type. Otherwise teachers and assistants use
            // the teacher preference and everyone else the student preference.
            if (isSwitchRoomConnectionTask) {
                isSwitchRoomConnectionTask = false;
                LPMediaServerInfoModel info = new LPMediaServerInfoModel();
                info.roomId = mRoomInfo.roomId;
                if (lpPartnerConfig.liveLinkTypeConsistency == 1) {
                    info.downLinkType = lpLoginModel.linkType;
                    info.upLinkType = lpLoginModel.linkType;
                } else {
                    if (mCurrentUser.getType() == LPConstants.LPUserType.Teacher || mCurrentUser.getType() == LPConstants.LPUserType.Assistant) {
                        info.downLinkType = lpPartnerConfig.liveTeacherPreferredLinkType;
                        info.upLinkType = lpPartnerConfig.liveTeacherPreferredLinkType;
                    } else {
                        info.downLinkType = lpPartnerConfig.liveStudentPreferredLinkType;
                        info.upLinkType = lpPartnerConfig.liveStudentPreferredLinkType;
                    }
                }

                if (masterLoginModel != null) {
                    info.cdnDomains = masterLoginModel.cdnDomains;
                    info.downLinkServerList = masterLoginModel.downlinkServerList;
                    info.upLinkServerList = masterLoginModel.uplinkServerList;
                    getAVManager().setDownLinkType(downLinkType);
                    getAVManager().init((int) masterLoginModel.userId, info);
                    LPFileLog.d(LPSDKContextImpl.class, "room server avManager init");
                }

                LPPlayer player = getAVManager().getPlayer();
                if (player != null) {
                    disposableOfVideoSizeChange = player.getObservableOfFirstFrame().subscribe(new Consumer<LPVideoSizeModel>() {
                        @Override
                        public void accept(LPVideoSizeModel lpVideoSizeModel) throws Exception {
                            getVideoSizeChangePublishSubject().onNext(lpVideoSizeModel);
                        }
                    });
                }
            }
            // The post-decrement notifies only while the static count is still above 0. If
            // initiateTaskQueue is in the Initial state after the callback, the item returns
            // without a result.
            if (roomTypeChangeListener != null && teamworkSwitchLimit-- > 0) {
                //课程切换上报
                if (isParentRoom) {
                    LPHubbleManager.stepMap.put("step109", String.valueOf(System.currentTimeMillis()));
                    onStepEvent();
                }
                roomTypeChangeListener.onRoomTypeChange(isParentRoom);
                if (initiateTaskQueue.getState() == LPSDKTaskQueue.TaskQueueState.Initial)
                    return;
            }
            // setError(null) clears an error left by an earlier failed run of this item before
            // setResult finishes it, so a reused reconnect item counts as successful.
            getGlobalVM().addLifecycleObserver();
            addLifecycleObserver();


            setError(null);
            setResult(lpLoginModel);

            getHubbleManager().onEnterRoomReport("5860596068018176");
            LPFileLog.d(LPSDKContextImpl.class, "isParentRoom=" + isParentRoom);
            LPFileLog.d(LPSDKContextImpl.class, "roomId=" + mRoomInfo.roomId);
            LPFileLog.d(LPSDKContextImpl.class, "classTitle=" + mRoomInfo.title);
            LPFileLog.d(LPSDKContextImpl.class, "userIp=" + masterLoginModel.userIp);
        }

        @Override
        public void onCancel() {
            LPRxUtils.unSubscribe(subscription);
        }

    }

}
