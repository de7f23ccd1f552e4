/*
 * Collects the room server's signalling streams and passes each kind of event to its own
 * PublishSubject, and keeps a few status values that UI code can read or observe. The constructor
 * creates every subject. If the SDK context has an Android context, it then subscribes to network
 * connectivity and to each room-server stream. Most handlers just forward their model, while the
 * live and cached broadcast handlers route each event by its key. The chat-ban, cloud-record,
 * network and class-started states are kept in fields, so getters can return them directly.
 * onRoomLaunchSuccess asks the server for the user state and for cached broadcasts, and it runs
 * again on each re-login signal. onDestroy disposes the subscriptions and completes the subjects.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.context.LPSDKContextImpl;
import com.zenberix.livecore.models.LPDebugDownLinkTypeChangeModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPKVModel;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPSpeakInviteModel;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.models.responsedebug.LPResRoomDebugModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserInModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.zenberix.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.zenberix.livecore.models.roomresponse.LPSetNextStageModel;
import com.zenberix.livecore.models.roomresponse.LPStageWindowMoveModel;
import com.zenberix.livecore.models.roomresponse.LPStopStreamModel;
import com.zenberix.livecore.network.LPChatServer;
import com.zenberix.livecore.network.LPRoomServer;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPBroadcastWhiteListUtil;
import com.zenberix.livecore.utils.LPCommonErrorObserver;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSubscribeObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements LifecycleObserver so that, once addLifecycleObserver registers it with an
 * AppCompatActivity, the annotated onResume and onPause run on those activity events; onDestroy
 * unregisters it again.
 */
public class LPGlobalViewModel extends LPBaseViewModel implements LifecycleObserver {

    //*********************************************************以下为PublishSubject事件监听****************************************************
    private PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut;
    /**
     * Every subject is assigned in subscribeObservers, which the constructor runs, so none is null
     * after construction. A PublishSubject hands each event only to the observers subscribed at
     * that moment and keeps nothing, so a screen that subscribes late misses earlier events. State
     * that must be readable later is kept in the LPSubscribeObject fields below instead.
     */
    private PublishSubject<LPResRoomUserInModel> publishSubjectUserIn;
    private PublishSubject<LPResRoomUserCountModel> publishSubjectUserCount;
    private PublishSubject<IAnnouncementModel> publishSubjectAnnouncement;
    private PublishSubject<LPMockClearCacheModel> publishSubjectMockClearCache;
    private PublishSubject<Boolean> publishSubjectForbidChatSelf;
    private PublishSubject<LPRoomForbidChatModel> publishSubjectForbidChatUser;
    private PublishSubject<LPKVModel> publishSubjectForBroadcastRev;
    /**
     * The class start, end and switch subjects carry only the marker string "EMITTER_NULL". The
     * arrival of the event is the signal, and the payload holds no data.
     */
    private PublishSubject<String> publishSubjectClassStart;
    private PublishSubject<String> publishSubjectClassEnd;
    private PublishSubject<String> publishSubjectClassSwitch;
    private PublishSubject<LPResRoomDebugModel> publishSubjectDebug;
    private PublishSubject<LPResRoomLoginConflictModel> publishSubjectOfLoginConflict;
    private PublishSubject<Boolean> publishSubjectOfShareDesktop;
    private PublishSubject<LPJsonModel> publishSubjectOfIFrameOperation;
    private PublishSubject<LPJsonModel> publishSubjectOfStartTalkOperation;
    /**
     * Auto-switch-room and quiz events are pushed as the constant 0, so subscribers should treat
     * any item as the trigger rather than read its value.
     */
    private PublishSubject<Integer> publishSubjectOfAutoSwitchRoom;
    private PublishSubject<String> publishSubjectOfSwitchNextLesson;
    /**
     * Receives iframe broadcasts that come from the broadcast cache, each flagged with isCache.
     * They are kept apart from publishSubjectOfIFrameOperation, which gets live and multicast
     * iframe broadcasts.
     */
    private PublishSubject<LPJsonModel> publishSubjectOfIFrameCacheOperation;
    private PublishSubject<LPJsonModel> publishSubjectOfStudyRoomTypeChange;
    private PublishSubject<LPResRoomTimerSync> publishSubjectOfTimerSync;
    private PublishSubject<Boolean> publishSubjectOfStreamStatus;
    private PublishSubject<Boolean> publishSubjectOfPlayMedia;
    /**
     * Emits only for live cloud_record broadcasts. Cached cloud_record values update
     * cloudRecordSubscribe without passing through here.
     */
    private PublishSubject<Boolean> publishSubjectOfCloudRecordBroadcast;
    private PublishSubject<LPSpeakInviteModel> publishSubjectOfSpeakInvite;
    private PublishSubject<LPSetNextStageModel> publishSubjectSetNextStage;
    private PublishSubject<LPJsonModel> publishSubjectOfClassBell;
    private PublishSubject<Integer> publishSubjectOfQuiz;
    private PublishSubject<LPResRoomBrushAuthInfo> publishSubjectOfBrushAuthInfo;
    private PublishSubject<LPResRoomBrushAuthInfo> publishSubjectOfBrushAuth;
    private PublishSubject<NetworkInfo.State> publishSubjectOfGlobalNetStatus;
    private PublishSubject<LPStageWindowMoveModel> publishSubjectOfStageWindowMove;
    /**
     * Emits a link type only when a downlink_type_change broadcast targets Android and, if the
     * broadcast lists user id suffixes, one of them ends the current user id.
     */
    private PublishSubject<LPConstants.LPLinkType> publishSubjectOfDownLinkTypeChangeCommand;

    //********************************************************以下为Observer事件监听******************************************************
    private Disposable subscriptionOfUserIn;
    private Disposable subscriptionOfUserOut;
    private Disposable subscriptionOfBrushAuthInfo;
    private Disposable subscriptionOfBrushAuth;
    private Disposable subscriptionOfUserCount;
    /**
     * broadcastSubscription handles live broadcasts, and cacheBroadcastSubscription handles
     * replies to requestBroadcastCache. The two handlers share most key branches but parse some
     * values differently.
     */
    private Disposable broadcastSubscription;
    private Disposable cacheBroadcastSubscription;
    private Disposable setNextStageSubscription;
    private Disposable announcementSubscription;
    private Disposable subscriptionOfForbidChat;
    /**
     * Holds at most one pending timer that clears the self chat ban. handleSelfForbidChatWithTime
     * disposes it before every new ban or lift, so only the latest duration counts.
     */
    private Disposable subscriptionOfForbidChatTimer;
    private Disposable subscriptionOfUserStatus;
    private Disposable subscriptionOfReconnectSuccess;
    /**
     * Connectivity subscription; it stays null when the SDK context has no Android context.
     */
    private Disposable networkSubscription;
    private Disposable subscriptionOfClassStart;
    private Disposable subscriptionOfClassEnd;
    private Disposable subscriptionOfDebug;
    private Disposable subscriptionOfRollCall; // 点名
    private Disposable subscriptionOfLoginConflict;
    private Disposable mockClearCacheSubscription;
    private Disposable subscriptionOfMultiCastReceive;
    private Disposable subscriptionOfSpeakInvite;
    private Disposable subscriptionOfStopStream;
    private Disposable subscriptionOfClassSwitch;
    /**
     * Assigned in onRoomLaunchSuccess rather than in subscribeObservers, so it is null until the
     * room has launched at least once.
     */
    private Disposable disposableOfRSHubbleEvent;
    /************** data*******************/
    private LPSubscribeObject<LPConstants.LPPPTShowWay> pptShowWay = new LPSubscribeObject<>(LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN);
    private LPSubscribeObject<String> pageInfo = new LPSubscribeObject<>("");
    private LPSubscribeObject<String> messageContent = new LPSubscribeObject<>("");
    private LPSubscribeObject<LPMessageModel> mNewMessage = new LPSubscribeObject<>(null);
    /**
     * Whole-room chat ban. It starts at false and is written by forbid_all_change broadcasts from
     * both the live and the cached stream.
     */
    private LPSubscribeObject<Boolean> forbidAllChatSubscribe = new LPSubscribeObject<>(false);
    /**
     * Ban on the current user's own chat. It is set from forbid-chat signals or the user state
     * reply, and cleared when the ban's timer runs out or a user state without a ban arrives.
     */
    private LPSubscribeObject<Boolean> forbidSelfChatSubscribe = new LPSubscribeObject<>(false);
    /**
     * Cloud recording flag, written by cloud_record broadcasts from both streams. The two handlers
     * read a string value differently; see each branch.
     */
    private LPSubscribeObject<Boolean> cloudRecordSubscribe = new LPSubscribeObject<>(false);
    /**
     * Written from the connectivity callback on the main thread and readable from any thread
     * through isNetworkConnected. It starts true, so the model reports connected before the first
     * connectivity event arrives.
     */
    private AtomicBoolean isNetworkConnected = new AtomicBoolean(true);
    /**
     * Plain field written by the class start and end handlers, by onRoomLaunchSuccess from the
     * login model, and by setClassStarted. Whichever writes last decides the value.
     */
    private boolean isClassStarted = false;
    /**
     * Fetched once when the object is built. Its keys are added to the cache request in
     * requestBroadcastCache. Both broadcast handlers forward an unrouted broadcast only when
     * whiteList.contains matches an LPKVModel built from its key and value text.
     */
    private List<LPKVModel> whiteList = LPBroadcastWhiteListUtil.getList();
    /**
     * Subscribes during construction, so the SDK context and its room server must already be
     * usable when this view model is created.
     */
    public LPGlobalViewModel(LPSDKContext lpsdkContext){
        super(lpsdkContext);
        subscribeObservers();
    }

    /**
     * Creates all subjects first and only then subscribes to the upstream streams, so no handler
     * can forward into a null subject. Calling it again replaces every subject, and observers of
     * the old subjects then get no further events.
     */
    public void subscribeObservers() {
        publishSubjectUserOut = PublishSubject.create();
        publishSubjectUserIn = PublishSubject.create();
        publishSubjectUserCount = PublishSubject.create();
        publishSubjectAnnouncement = PublishSubject.create();
        publishSubjectMockClearCache = PublishSubject.create();
        publishSubjectForbidChatSelf = PublishSubject.create();
        publishSubjectForbidChatUser = PublishSubject.create();
        publishSubjectForBroadcastRev = PublishSubject.create();
        publishSubjectClassStart = PublishSubject.create();
        publishSubjectClassEnd = PublishSubject.create();
        publishSubjectDebug = PublishSubject.create();
        publishSubjectOfLoginConflict = PublishSubject.create();
        publishSubjectOfShareDesktop = PublishSubject.create();
        publishSubjectOfIFrameOperation = PublishSubject.create();
        publishSubjectOfStartTalkOperation = PublishSubject.create();
        publishSubjectOfAutoSwitchRoom = PublishSubject.create();
        publishSubjectOfSwitchNextLesson = PublishSubject.create();
        publishSubjectOfIFrameCacheOperation = PublishSubject.create();
        publishSubjectOfStudyRoomTypeChange = PublishSubject.create();
        publishSubjectOfTimerSync = PublishSubject.create();
        publishSubjectOfStreamStatus = PublishSubject.create();
        publishSubjectSetNextStage = PublishSubject.create();
        publishSubjectOfPlayMedia = PublishSubject.create();
        publishSubjectOfSpeakInvite = PublishSubject.create();
        publishSubjectClassSwitch = PublishSubject.create();
        publishSubjectOfClassBell = PublishSubject.create();
        publishSubjectOfDownLinkTypeChangeCommand = PublishSubject.create();
        publishSubjectOfQuiz = PublishSubject.create();
        publishSubjectOfBrushAuthInfo = PublishSubject.create();
        publishSubjectOfCloudRecordBroadcast = PublishSubject.create();
        publishSubjectOfBrushAuth = PublishSubject.create();
        publishSubjectOfGlobalNetStatus = PublishSubject.create();
        publishSubjectOfStageWindowMove = PublishSubject.create();

        // Without an Android context the method stops after creating the subjects. No network or
        // room server stream is subscribed, so every subject stays silent and the stored status
        // values keep their defaults.
        if(getLPSDKContext().getContext() == null){
            return;
        }
        // ReactiveNetwork watches connectivity on an io thread and delivers results on the main
        // thread, so the flag updates and room listener errors below happen on the main thread.
        networkSubscription = ReactiveNetwork
                .observeNetworkConnectivity(getLPSDKContext().getContext().getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPCommonErrorObserver<Connectivity>() {
                    @Override
                    protected void call(Connectivity connectivity) {
                        // CONNECTED sets the flag to true and every other state sets it to false.
                        // Of the other states only DISCONNECTED is reported to the room listener,
                        // so states such as CONNECTING or SUSPENDED change the flag silently.
                        switch (connectivity.state()) {
                            case CONNECTED:
                                isNetworkConnected.set(true);
                                switch (connectivity.type()) {
                                    // Only connection types 0 and 4 send CODE_ERROR_NETWORK_MOBILE
                                    // to the room listener. Any other connected type just updates
                                    // the flag.
                                    case 0:
                                    case 4:
                                        // 已连接回调， 通知重连
                                        getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_NETWORK_MOBILE));
                                        break;
                                    default:
                                        break;
                                }

                                break;
                            default:
                                isNetworkConnected.set(false);
                                switch (connectivity.state()) {
                                    case DISCONNECTED:
                                        getLPSDKContext().getRoomListener()
                                                .onError(new LPError(LPError.CODE_ERROR_NETWORK_FAILURE, "请检查手机网络是否连接"));
                                        break;
                                    default:
                                        break;
                                }

                                break;

                        }
                    }
                });

        // No scheduler is set here, so user-in events reach publishSubjectUserIn on whatever
        // thread the room server emits them. User-out and user-count events, by contrast, move to
        // io.
        subscriptionOfUserIn = getLPSDKContext().getRoomServer()
                .getObservableOfUserIn()
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomUserInModel>() {
            @Override
            public void call(LPResRoomUserInModel userIn) {
                publishSubjectUserIn.onNext(userIn);
            }
        });

        // Both subscribeOn and observeOn use io, so subscribers to publishSubjectUserOut are
        // called on an io thread. They must switch to the main thread themselves before touching
        // views.
        subscriptionOfUserOut = getLPSDKContext().getRoomServer()
                .getObservableOfUserOut()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomUserOutModel>() {
            @Override
            public void call(LPResRoomUserOutModel userOut) {
                publishSubjectUserOut.onNext(userOut);

            }
        });

        // Brush auth info and brush auth are both switched to the main thread before being
        // forwarded, so their subscribers may touch views directly.
        subscriptionOfBrushAuthInfo = getLPSDKContext().getRoomServer()
                .getObservableOfBrushAuthInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomBrushAuthInfo>() {
                    @Override
                    public void call(LPResRoomBrushAuthInfo lpResRoomBrushAuthInfo) {
                        publishSubjectOfBrushAuthInfo.onNext(lpResRoomBrushAuthInfo);
                    }
                });
        subscriptionOfBrushAuth = getLPSDKContext().getRoomServer()
                .getObservableOfBrushAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomBrushAuthInfo>() {
                    @Override
                    public void call(LPResRoomBrushAuthInfo info) {
                        publishSubjectOfBrushAuth.onNext(info);
                    }
                });
        subscriptionOfStopStream = getLPSDKContext().getRoomServer().getObservableOfStopStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPStopStreamModel>() {
                    @Override
                    public void call(LPStopStreamModel lpStopStreamModel) {
                        // Only the status flag of the stop-stream model is forwarded; the rest of
                        // the model is dropped.
                        publishSubjectOfStreamStatus.onNext(lpStopStreamModel.status);
                    }
                });

        // distinctUntilChanged drops a count model that is equal, by its equals method, to the one
        // just before it, so repeated identical counts are forwarded once.
        subscriptionOfUserCount = getLPSDKContext().getRoomServer()
                .getObservableOfUserCountChange()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .distinctUntilChanged()// 去重复
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomUserCountModel>() {
            @Override
            public void call(LPResRoomUserCountModel userCountModel) {
                publishSubjectUserCount.onNext(userCountModel);
            }
        });

        // Routes live broadcasts by key, trying the branches in order. forbid_all_change,
        // cloud_record and the other fixed keys must match exactly. iframe_operation,
        // chant_invite, switch_next_lesson, study_room_layout and timer_sync may appear anywhere
        // in the key, so a key such as iframe_operation_lottery goes to the iframe branch. A key
        // that contains several of these substrings goes to the first branch that matches. Keys
        // that reach no branch fall through to the whitelist check at the end.
        broadcastSubscription = getLPSDKContext().getRoomServer()
                .getObservableOfBroadcastReceive().subscribe(new Consumer<LPJsonModel>() {
                    @Override
                    public void accept(LPJsonModel lpJsonModel) throws Exception {
                        // The key is read outside any try block, so a broadcast without a key
                        // throws out of accept. RxJava then passes the exception to the error
                        // consumer below, and this subscription stops.
                        String key = lpJsonModel.data.get("key").getAsString();
                        if ("forbid_all_change".equals(key)) {
                            try {
                                // 空字符串代表该消息无效
                                if (TextUtils.isEmpty(lpJsonModel.data.get("value").getAsString())) {
                                    return;
                                }
                            } catch (Exception ignore) {
                                ignore.printStackTrace();
                            }
                            try {
                                // 解析int
                                int forbidStatus = lpJsonModel.data.get("value").getAsJsonObject().get("forbidAll").getAsInt();
                                forbidAllChatSubscribe.setParameter(forbidStatus == 1);

                            } catch (Exception ignore) { // 解析boolean
                                try {
                                    // A missing value ends here without changing the stored ban.
                                    if(lpJsonModel.data.get("value") == null){
                                        return;
                                    }
                                    boolean forbidStatus = lpJsonModel.data.get("value").getAsJsonObject().get("forbidAll").getAsBoolean();
                                    forbidAllChatSubscribe.setParameter(forbidStatus);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // 广播的key, value
                        else if ("open_classroom_achievement".equals(key)) {
                            publishSubjectOfQuiz.onNext(0);
                        } else if ("downlink_type_change".equals(key)) {
                            try {
                                // Parses the value into LPDebugDownLinkTypeChangeModel. A
                                // non-object value or a failed parse lands in the catch, so
                                // nothing is emitted.
                                LPDebugDownLinkTypeChangeModel model = LPJsonUtils.parseJsonObject(lpJsonModel.data.get("value").getAsJsonObject(), LPDebugDownLinkTypeChangeModel.class);
                                String androidTag = String.valueOf(LPConstants.LPEndType.Android.getType());
                                // 若endTypes不包含Android类型则忽略本次广播
                                if (!TextUtils.isEmpty(model.endTypes) && !Arrays.asList(model.endTypes.split(",")).contains(androidTag)) {
                                    return;
                                }
                                // 若suffix不为空，且当前用户后缀与suffix相符，则发送切换协议广播
                                if (!TextUtils.isEmpty(model.userIdSuffix)) {
                                    String userId = getLPSDKContext().getCurrentUser().getUserId();
                                    String[] userIdSuffixList = model.userIdSuffix.split(",");
                                    for (String suffix : userIdSuffixList) {
                                        if (userId.endsWith(suffix)) {
                                            publishSubjectOfDownLinkTypeChangeCommand.onNext(model.linkType);
                                            return;
                                        }
                                    }

                                    return;
                                }
                                // suffix为空时直接发送切换协议广播
                                publishSubjectOfDownLinkTypeChangeCommand.onNext(model.linkType);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if ("cloud_record".equals(key)) {
                            try {
                                // 空字符串代表该消息无效
                                if (TextUtils.isEmpty(lpJsonModel.data.get("value").getAsString())) {
                                    return;
                                }
                            } catch (Exception ignore) {
                            }
                            // Follows the same order of attempts as forbid_all_change: a status of
                            // 1 means recording and any other number means not, then the status is
                            // tried as a boolean. Each accepted value updates cloudRecordSubscribe
                            // before it is pushed to publishSubjectOfCloudRecordBroadcast, so
                            // broadcast subscribers can already read the new getCloudRecordStatus.
                            try {
                                // 解析int
                                int cloudStatus = lpJsonModel.data.get("value").getAsJsonObject().get("status").getAsInt();
                                cloudRecordSubscribe.setParameter(cloudStatus == 1);
                                publishSubjectOfCloudRecordBroadcast.onNext(cloudStatus == 1);
                            } catch (Exception ignore) { // 解析boolean
                                try {
                                    if(lpJsonModel.data.get("value") == null){
                                        return;
                                    }
                                    boolean forbidStatus = lpJsonModel.data.get("value").getAsJsonObject().get("status").getAsBoolean();
                                    cloudRecordSubscribe.setParameter(forbidStatus);
                                    publishSubjectOfCloudRecordBroadcast.onNext(forbidStatus);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if ("share_desktop".equals(key)) {
                            try {
                                // Expects a value object with a boolean sharing field. Any other
                                // shape is logged and nothing is emitted.
                                boolean shareDesktop = lpJsonModel.data.get("value")
                                        .getAsJsonObject()
                                        .get("sharing").getAsBoolean();
                                publishSubjectOfShareDesktop.onNext(shareDesktop);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if ("play_media".equals(key)) {
                            try {
                                // Expects a value object with a boolean playing field. Any other
                                // shape is logged and nothing is emitted.
                                boolean playMedia = lpJsonModel.data.get("value")
                                        .getAsJsonObject()
                                        .get("playing").getAsBoolean();
                                publishSubjectOfPlayMedia.onNext(playMedia);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("class_status_change".equals(key)) {
                            try {
                                // Forwards the whole broadcast model, leaving subscribers to read
                                // its value.
                                publishSubjectOfClassBell.onNext(lpJsonModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (key.contains("iframe_operation")) {
                            // Tells the room listener whether any observer is subscribed before
                            // the event is delivered. It then publishes the model and sends the
                            // link report, which reads hasObservers again.
                            getLPSDKContext().getRoomListener()
                                    .iframeReport("直播教室, 上游收到iframe信令" + (publishSubjectOfIFrameOperation.hasObservers() ? "下游有注册" : "下游无注册"));
                            publishSubjectOfIFrameOperation.onNext(lpJsonModel);
                            iframeLinkReport(lpJsonModel);
                        } else if (key.contains("chant_invite")) {
                            try {
                                publishSubjectOfStartTalkOperation.onNext(lpJsonModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (key.contains("switch_next_lesson")) {
                            try {
                                // toString gives the value's JSON text rather than its string
                                // content. A string value therefore arrives with its surrounding
                                // quotes, and an object arrives as serialized JSON.
                                String url = lpJsonModel.data.get("value").toString();
                                publishSubjectOfSwitchNextLesson.onNext(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("auto_switch_room".equals(key)) {
                            publishSubjectOfAutoSwitchRoom.onNext(0);
                        } else if (key.equals("window_sync")) {
                            try {
                                // Parsed from the value object. The cache handler uses the same
                                // parsing, so live and cached window positions reach subscribers
                                // in the same form.
                                LPStageWindowMoveModel lpStageWindowMoveModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.get("value").getAsJsonObject(), LPStageWindowMoveModel.class);
                                publishSubjectOfStageWindowMove.onNext(lpStageWindowMoveModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (key.contains("study_room_layout")) {
                            // Forwarded whole, with no parsing, as class_status_change is.
                            publishSubjectOfStudyRoomTypeChange.onNext(lpJsonModel);
                        } else if (key.contains("timer_sync")) {
                            // A value that is not an object is logged and the broadcast is dropped.
                            try {
                                // A broadcast with no value key is dropped without emitting.
                                if (lpJsonModel.data.has("value")) {
                                    LPResRoomTimerSync lpResRoomTimerSync = LPJsonUtils.parseJsonObject(lpJsonModel.data.get("value").getAsJsonObject(), LPResRoomTimerSync.class);
                                    publishSubjectOfTimerSync.onNext(lpResRoomTimerSync);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 白名单业务处理
                            try {
                                // Uses the value's JSON text, so a string value keeps its quotes
                                // when compared against the whitelist. A missing value throws, and
                                // the exception is logged.
                                String value = lpJsonModel.data.get("value").toString();
                                if (TextUtils.isEmpty(value)) {
                                    return;
                                }
                                LPKVModel lpkvModel = new LPKVModel(key, value);
                                // Only entries matching the whitelist reach
                                // publishSubjectForBroadcastRev; everything else is dropped
                                // without a log.
                                if (whiteList.contains(lpkvModel)) {
                                    publishSubjectForBroadcastRev.onNext(lpkvModel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Receives errors from the broadcast stream and any exception thrown out of
                    // accept. It sends a hubble report with the throwable text, reports the same
                    // text to the room listener, and logs the stack trace. Once this runs, the
                    // live broadcast subscription is finished and later broadcasts are no longer
                    // handled.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HashMap<String, String> hubbleData = new HashMap<>();
                        hubbleData.put("info_type", "323");
                        hubbleData.put("throwable", throwable.toString());
                        getLPSDKContext().getHubbleManager().singleReport().iFrameLineReport(hubbleData);
                        getLPSDKContext().getRoomListener().iframeReport("直播教室, 上游收到异常" + throwable.toString());
                        throwable.printStackTrace();
                    }
                });

        setNextStageSubscription = getLPSDKContext().getRoomServer().getObservableOfSetNextStage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultModel -> {
                    // The session is reset before the event is published, so the context already
                    // holds the new session when subscribers run.
                    getLPSDKContext().resetSession(resultModel.session);
                    publishSubjectSetNextStage.onNext(resultModel);
                });

        // Handles the cached broadcasts for a subset of the live keys. forbid_all_change and
        // cloud_record update only the stored values, iframe keys go to the cache subject, and
        // unmatched keys go through the whitelist. Keys such as timer_sync or downlink_type_change
        // reach only the whitelist fallback here.
        cacheBroadcastSubscription = getLPSDKContext().getRoomServer()
                .getObservableOfBroadcastCache()
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPJsonModel>() {
            @Override
            public void call(LPJsonModel lpJsonModel) {
                String key = lpJsonModel.data.get("key").getAsString();
                if ("forbid_all_change".equals(key)) {
                    try {
                        // 空字符串代表该消息无效
                        if (TextUtils.isEmpty(lpJsonModel.data.get("value").getAsString())) {
                            return;
                        }
                    } catch (Exception ignore) {
                    }
                    try {
                        // 解析int
                        int forbidStatus = lpJsonModel.data.get("value").getAsJsonObject().get("forbidAll").getAsInt();
                        forbidAllChatSubscribe.setParameter(forbidStatus == 1);

                    } catch (Exception ignore) { // 解析boolean

                        // JsonNull is checked as well as a missing value, because getAsJsonObject
                        // on JsonNull would throw.
                        if(lpJsonModel.data.get("value") == null){
                            return;
                        }
                        if (lpJsonModel.data.get("value") instanceof JsonNull) {
                            return;
                        }
                        boolean forbidStatus = lpJsonModel.data.get("value").getAsJsonObject().get("forbidAll").getAsBoolean();
                        forbidAllChatSubscribe.setParameter(forbidStatus);
                    }
                } else if ("cloud_record".equals(key)) {
                    try {
                        // 值为空字符串代表未录制，非空代表正在录制
                        String startTime = lpJsonModel.data.get("value").getAsString();
                        cloudRecordSubscribe.setParameter(!TextUtils.isEmpty(startTime));
                        return;
                    } catch (Exception ignore) {
                    }
                    try {
                        // 解析int
                        int cloudStatus = lpJsonModel.data.get("value").getAsJsonObject().get("status").getAsInt();
                        cloudRecordSubscribe.setParameter(cloudStatus == 1);

                    } catch (Exception ignore) { // 解析boolean

                        if(lpJsonModel.data.get("value") == null){
                            return;
                        }
                        if (lpJsonModel.data.get("value") instanceof JsonNull) {
                            return;
                        }
                        boolean forbidStatus = lpJsonModel.data.get("value").getAsJsonObject().get("status").getAsBoolean();
                        cloudRecordSubscribe.setParameter(forbidStatus);
                    }
                } else if ("class_status_change".equals(key)) {
                    try {
                        publishSubjectOfClassBell.onNext(lpJsonModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (key.contains("iframe_operation")) {
                    try {
                        // Setting isCache before publishing lets subscribers of the cache subject
                        // tell a replayed iframe state from a live one.
                        lpJsonModel.isCache = true;
                        publishSubjectOfIFrameCacheOperation.onNext(lpJsonModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (key.equals("window_sync")) {
                    try {
                        LPStageWindowMoveModel lpStageWindowMoveModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.get("value").getAsJsonObject(), LPStageWindowMoveModel.class);
                        publishSubjectOfStageWindowMove.onNext(lpStageWindowMoveModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (key.contains("study_room_layout")) {
                    publishSubjectOfStudyRoomTypeChange.onNext(lpJsonModel);
                } else {
                    // 白名单处理
                    try {
                        String value = lpJsonModel.data.get("value").toString();
                        // Skips both an empty text and the two-character text that an empty JSON
                        // string serializes to. It then matches the whitelist as the live handler
                        // does.
                        if (TextUtils.isEmpty(value) || "\"\"".equals(value)) {
                            return;
                        }
                        LPKVModel lpkvModel = new LPKVModel(key, value);
                        if (whiteList.contains(lpkvModel)) {
                            publishSubjectForBroadcastRev.onNext(lpkvModel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Handles only keys containing iframe_operation. They go to the same subject as live
        // iframe broadcasts, but without the room listener message or the link report. Other
        // multicast keys are ignored.
        subscriptionOfMultiCastReceive = getLPSDKContext().getRoomServer().getObservableOfMultiCastReceive().subscribe(new Consumer<LPJsonModel>() {
            @Override
            public void accept(LPJsonModel lpJsonModel) {
                String key = lpJsonModel.data.get("key").getAsString();
                if (key.contains("iframe_operation")) {
                    try {
                        publishSubjectOfIFrameOperation.onNext(lpJsonModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Notice changes and the notice reply are merged into one stream on io, so announcement
        // subscribers are called off the main thread.
        announcementSubscription = getLPSDKContext().getRoomServer().getObservableOfNoticeChange()
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfNotice())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomNoticeModel>() {
            @Override
            public void call(LPResRoomNoticeModel resRoomNoticeModel) {
                publishSubjectAnnouncement.onNext(resRoomNoticeModel);
            }
        });

        // Clear-cache models are forwarded as received, with no thread switch.
        mockClearCacheSubscription = getLPSDKContext().getRoomServer().getObservableOfMockClearCache()
                .subscribe(new Consumer<LPMockClearCacheModel>() {
                    @Override
                    public void accept(LPMockClearCacheModel mockClearCacheModel) throws Exception {
                        publishSubjectMockClearCache.onNext(mockClearCacheModel);
                    }
                });

        subscriptionOfForbidChat = getLPSDKContext().getRoomServer().getObservableOfForbidChat().subscribeWith(new LPErrorPrintSubscriber<LPRoomForbidChatModel>() {
            @Override
            public void call(LPRoomForbidChatModel forbidChatModel) {
                // The self-ban timer starts only when the ban targets the current user, compared
                // by user number. The model is published to publishSubjectForbidChatUser for every
                // user either way.
                if (forbidChatModel.to.number.equals(getLPSDKContext().getCurrentUser().number)) {
                    handleSelfForbidChatWithTime(forbidChatModel.duration);
                }
                publishSubjectForbidChatUser.onNext(forbidChatModel);
            }
        });


        subscriptionOfUserStatus = getLPSDKContext().getRoomServer()
                .getObservableOfUserState().subscribeWith(new LPErrorPrintSubscriber<LPResRoomUserStateModel>() {
            @Override
            public void call(LPResRoomUserStateModel userStateModel) {
                // A user state that carries forbidSendMessage restarts the self-ban from its
                // duration. Without one, the ban is lifted, and the field is written only when it
                // is currently set.
                if (userStateModel.userState != null && userStateModel.userState.forbidSendMessage != null) {
                    handleSelfForbidChatWithTime(userStateModel.userState.forbidSendMessage.duration);
                } else if (forbidSelfChatSubscribe.getParameter()) {
                    forbidSelfChatSubscribe.setParameter(false);
                }

            }
        });

        // Every re-login signal reruns onRoomLaunchSuccess, so user state, broadcast cache, quiz
        // and brush auth are requested again. The Integer value itself is not used.
        subscriptionOfReconnectSuccess = getLPSDKContext().getReLoginPublishSubject().subscribeWith(new LPErrorPrintSubscriber<Integer>() {
            @Override
            public void call(Integer number) {
                onRoomLaunchSuccess();
            }
        });

        // 信令：班级开始
        subscriptionOfClassStart = getLPSDKContext().getRoomServer().getObservableOfClassStart()
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomClassStartModel>() {
                    @Override
                    public void call(LPResRoomClassStartModel lpResRoomClassStartModel) {
                        // The flag is set before the event is published, so subscribers that call
                        // isClassStarted already see true. The end handler below does the same
                        // with false.
                        isClassStarted = true;
                        publishSubjectClassStart.onNext("EMITTER_NULL");
                    }
                });

        // 信令：班级结束
        subscriptionOfClassEnd = getLPSDKContext().getRoomServer().getObservableOfClassEnd()
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomClassEndModel>() {
                    @Override
                    public void call(LPResRoomClassEndModel lpResRoomClassEndModel) {
                        isClassStarted = false;
                        publishSubjectClassEnd.onNext("EMITTER_NULL");
                    }
                });


        subscriptionOfDebug = getLPSDKContext().getRoomServer()
                .getObservableOfCommandReceive()
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomDebugModel>() {
                    @Override
                    public void call(LPResRoomDebugModel lpResRoomDebugModel) {
                        publishSubjectDebug.onNext(lpResRoomDebugModel);

                    }
                });

        subscriptionOfLoginConflict = getLPSDKContext().getRoomServer()
                .getObservableOfLoginConfict()
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomLoginConflictModel>() {
                    @Override
                    public void call(LPResRoomLoginConflictModel lpResRoomLoginConflictModel) {
                        ((LPRoomServer) getLPSDKContext().getRoomServer()).release();
                        getLPSDKContext().stopRSCheck();
                        getLPSDKContext().onRSConnectStatusReport("6", "");
                        ((LPChatServer) getLPSDKContext().getChatServer()).disconnect();
                        getLPSDKContext().getMediaVM().stop();
                        getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_LOGIN_CONFLICT, "login conflict"));
                        publishSubjectOfLoginConflict.onNext(lpResRoomLoginConflictModel);
                    }
                });

        // Speak invites are forwarded unchanged; the answer goes back through sendSpeakInviteRes.
        subscriptionOfSpeakInvite = getLPSDKContext().getRoomServer().getObservableOfSpeakInvite()
                .subscribeWith(new LPErrorPrintSubscriber<LPSpeakInviteModel>() {
                    @Override
                    public void call(LPSpeakInviteModel lpSpeakInviteModel) {
                        publishSubjectOfSpeakInvite.onNext(lpSpeakInviteModel);
                    }
                });

        subscriptionOfClassSwitch = getLPSDKContext().getRoomServer().getObservableOfClassSwitch()
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomModel>() {
                    @Override
                    public void call(LPResRoomModel model) {
                        // Reports status "6", marks a new block in the media view model, switches
                        // the room data in the SDK context, and disconnects the room and chat
                        // servers before announcing the switch. The incoming room model itself is
                        // not read here.
                        getLPSDKContext().onRSConnectStatusReport("6", "");
                        getLPSDKContext().getMediaVM().onNewBlockEvent();
                        ((LPSDKContextImpl)getLPSDKContext()).switchRoomData();
                        ((LPRoomServer) getLPSDKContext().getRoomServer()).disconnect();
                        ((LPChatServer) getLPSDKContext().getChatServer()).disconnect();
                        publishSubjectClassSwitch.onNext("EMITTER_NULL");
                    }
                });

    }

    /**
     * Sends a hubble report for a live iframe broadcast. The operation "update" sends nothing,
     * while "open", "close" and any other operation each set their own info_type code. The map
     * also carries whether the iframe subject had observers, the room id, and a class type of "1"
     * for a parent room or "2" otherwise. Any exception, such as from a value without an operation
     * field, abandons the report after logging.
     */
    private void iframeLinkReport(LPJsonModel lpJsonModel) {
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("has_observers", publishSubjectOfIFrameOperation.hasObservers() ? "1" : "0");
            String operation = lpJsonModel.data.get("value").getAsJsonObject().get("operation").getAsString();
            if (operation.equals("update")) {
                return;
            }
            map.put("sub_class_id", String.valueOf(getLPSDKContext().getEnterRoomConfig().roomInfo.roomId));
            map.put("cur_class_type", getLPSDKContext().isParentRoom() ? "1" : "2");
            if (operation.equals("open")) {
                map.put("info_type", "315");
            } else if (operation.equals("close")) {
                map.put("info_type", "329");
            } else {
                map.put("info_type", "330");
            }
            // Copies every logData entry into the map as text with double quotes removed, so
            // {"a":"x","n":2} adds a=x and n=2. A logData key equal to one set above overwrites
            // that entry.
            if (lpJsonModel.data != null && lpJsonModel.data.get("value").getAsJsonObject().get("logData") != null) {
                JsonParser parser = new JsonParser();
                JsonElement elementLogData = parser.parse(lpJsonModel.data.get("value").getAsJsonObject().get("logData").getAsJsonObject().toString());
                JsonObject obj = elementLogData.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                    map.put(entry.getKey().toString(), entry.getValue().toString().replace("\"", ""));
                }
            }
            getLPSDKContext().getHubbleManager().singleReport().iFrameLineReport(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the cached values of the keys that the cache handler branches on, then of every
     * whitelist key. The three iframe keys all contain iframe_operation, so the cache handler
     * sends them to publishSubjectOfIFrameCacheOperation.
     */
    private void requestBroadcastCache() {
        getLPSDKContext().getRoomServer().requestBroadcastCache("forbid_all_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("cloud_record");
        getLPSDKContext().getRoomServer().requestBroadcastCache("iframe_operation_lottery");
        getLPSDKContext().getRoomServer().requestBroadcastCache("iframe_operation_recommendCourse");
        getLPSDKContext().getRoomServer().requestBroadcastCache("iframe_operation_showReward");
        getLPSDKContext().getRoomServer().requestBroadcastCache("class_status_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("window_sync");
        getLPSDKContext().getRoomServer().requestBroadcastCache("study_room_layout");

        for (LPKVModel lpkvModel : whiteList) {
            getLPSDKContext().getRoomServer().requestBroadcastCache(lpkvModel.key);
        }
    }

    /**
     * time is in seconds. A positive time sets the self-ban now and schedules its clearing, while
     * zero or less clears it at once. Because the old timer is always disposed, a 60-second ban
     * followed by a 30-second one ends 30 seconds after the second call. Observable.timer emits on
     * RxJava's computation scheduler, so the clearing write happens off the main thread.
     */
    private void handleSelfForbidChatWithTime(long time) {
        boolean isForbidSelf = time > 0;
        forbidSelfChatSubscribe.setParameter(isForbidSelf);
        // 不验证isForbidSelf状态，直接unSubscribe
        LPRxUtils.unSubscribe(subscriptionOfForbidChatTimer);
        if (isForbidSelf) {
            subscriptionOfForbidChatTimer = Observable
                    .timer(time, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .subscribeWith(new LPErrorPrintSubscriber<Long>() {
                        @Override
                        public void call(Long aLong) {
                            forbidSelfChatSubscribe.setParameter(false);
                        }
                    });
        }
    }

    /**
     * These return stored values rather than events, so they can be read at any time and show the
     * last broadcast, state reply or timer result.
     */
    public boolean getForbidAllStatus() {
        return forbidAllChatSubscribe.getParameter();
    }

    public boolean getSelfForbidAllStatus() {
        return forbidSelfChatSubscribe.getParameter();
    }

    public boolean getCloudRecordStatus() { return cloudRecordSubscribe.getParameter(); }

    public LPSubscribeObject<Boolean> getCloudRecordSubscribe() {
        return cloudRecordSubscribe;
    }

    /**
     * Removes the activity lifecycle observer when the context is an AppCompatActivity, then
     * disposes every subscription and completes every subject.
     */
    public void onDestroy() {
        if (getLPSDKContext().getContext() instanceof AppCompatActivity) {
            (((AppCompatActivity) getLPSDKContext().getContext())).getLifecycle().removeObserver(this);
        }
        unSubscribeObservers();
    }

    /**
     * Disposing first stops new upstream events from reaching the handlers. The completed subjects
     * then send onComplete to their observers and ignore any later onNext.
     */
    private void unSubscribeObservers() {

        LPRxUtils.unSubscribe(networkSubscription);
        LPRxUtils.unSubscribe(subscriptionOfUserOut);
        LPRxUtils.unSubscribe(subscriptionOfUserIn);
        LPRxUtils.unSubscribe(broadcastSubscription);
        LPRxUtils.unSubscribe(cacheBroadcastSubscription);
        LPRxUtils.unSubscribe(setNextStageSubscription);
        LPRxUtils.unSubscribe(subscriptionOfUserCount);
        LPRxUtils.unSubscribe(announcementSubscription);
        LPRxUtils.unSubscribe(mockClearCacheSubscription);
        LPRxUtils.unSubscribe(subscriptionOfForbidChat);
        LPRxUtils.unSubscribe(subscriptionOfUserStatus);
        LPRxUtils.unSubscribe(subscriptionOfForbidChatTimer);
        LPRxUtils.unSubscribe(subscriptionOfReconnectSuccess);
        LPRxUtils.unSubscribe(subscriptionOfRollCall);
        LPRxUtils.unSubscribe(subscriptionOfClassStart);
        LPRxUtils.unSubscribe(subscriptionOfClassEnd);
        LPRxUtils.unSubscribe(subscriptionOfDebug);
        LPRxUtils.unSubscribe(subscriptionOfLoginConflict);
        LPRxUtils.unSubscribe(subscriptionOfSpeakInvite);
        LPRxUtils.unSubscribe(subscriptionOfClassSwitch);
        LPRxUtils.unSubscribe(subscriptionOfMultiCastReceive);
        LPRxUtils.unSubscribe(disposableOfRSHubbleEvent);
        LPRxUtils.unSubscribe(subscriptionOfBrushAuthInfo);
        LPRxUtils.unSubscribe(subscriptionOfBrushAuth);
        LPRxUtils.unSubscribe(subscriptionOfStopStream);

        publishSubjectUserOut.onComplete();
        publishSubjectUserIn.onComplete();
        publishSubjectUserCount.onComplete();
        publishSubjectAnnouncement.onComplete();
        publishSubjectMockClearCache.onComplete();
        publishSubjectForbidChatUser.onComplete();
        publishSubjectForbidChatSelf.onComplete();
        publishSubjectForBroadcastRev.onComplete();
        publishSubjectClassStart.onComplete();
        publishSubjectClassEnd.onComplete();
        publishSubjectDebug.onComplete();
        publishSubjectOfLoginConflict.onComplete();
        publishSubjectOfPlayMedia.onComplete();
        publishSubjectOfShareDesktop.onComplete();
        publishSubjectOfAutoSwitchRoom.onComplete();
        publishSubjectOfIFrameOperation.onComplete();
        publishSubjectOfStartTalkOperation.onComplete();
        publishSubjectOfSwitchNextLesson.onComplete();
        publishSubjectOfIFrameCacheOperation.onComplete();
        publishSubjectOfStudyRoomTypeChange.onComplete();
        publishSubjectOfTimerSync.onComplete();
        publishSubjectOfStreamStatus.onComplete();
        publishSubjectSetNextStage.onComplete();
        publishSubjectOfSpeakInvite.onComplete();
        publishSubjectClassSwitch.onComplete();
        publishSubjectOfClassBell.onComplete();
        publishSubjectOfDownLinkTypeChangeCommand.onComplete();
        publishSubjectOfQuiz.onComplete();
        publishSubjectOfBrushAuthInfo.onComplete();
        publishSubjectOfCloudRecordBroadcast.onComplete();
        publishSubjectOfBrushAuth.onComplete();
        publishSubjectOfGlobalNetStatus.onComplete();
        publishSubjectOfStageWindowMove.onComplete();
    }

    /**
     * Runs after the room launches and again on each re-login signal. It requests the current
     * user's state, which the user state handler receives, and the broadcast cache. It then resets
     * isClassStarted from the login model's started flag, overwriting any earlier value.
     */
    public void onRoomLaunchSuccess() {
        // 获取当前用户状态
        getLPSDKContext().getRoomServer().requestUserState(getLPSDKContext().getCurrentUser().getNumber());
        requestBroadcastCache();
        isClassStarted = getLPSDKContext().getRoomLoginModel().started;
        if (getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Assistant) {
            // 非老师和助教发送答题请求
            getLPSDKContext().getRoomServer().sendQuizReq(getLPSDKContext().getCurrentUser().getNumber());
        }
        // Each call disposes the earlier subscription before replacing this field.
        LPRxUtils.unSubscribe(disposableOfRSHubbleEvent);
        // Passes each hubble event string from the room server to onRSErrorReport, with the
        // remaining arguments fixed.
        disposableOfRSHubbleEvent = getLPSDKContext().getRoomServer()
                .getObservableOfHubbleEvent()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        getLPSDKContext().getHubbleManager().onRSErrorReport(s, "5327028541679616", "checkHeartbeatEcho", "");
                    }
                });

        // Requests brush auth info for the room id, as text, and the current user id.
        getLPSDKContext().getRoomServer().requestBrushAuthInfo(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getCurrentUser().getUserId());
    }

    private Resources getResources() {
        return getLPSDKContext().getContext().getResources();
    }

    /**
     * Returns the last connectivity state seen, which is true until the first event arrives.
     */
    public boolean isNetworkConnected() {
        return isNetworkConnected.get();
    }

    /**
     * These getters hand out the subjects themselves, so a caller could also push events into
     * them. Getters declared to return Observable hide onNext from callers.
     */
    public PublishSubject<LPKVModel> getPublishSubjectForBroadcastRev() {
        return publishSubjectForBroadcastRev;
    }

    public PublishSubject<LPRoomForbidChatModel> getPublishSubjectForbidChatUser() {
        return publishSubjectForbidChatUser;
    }

    public PublishSubject<NetworkInfo.State> getPublishSubjectOfGlobalNetStatus() {
        return publishSubjectOfGlobalNetStatus;
    }

    public PublishSubject<LPStageWindowMoveModel> getPublishSubjectOfStageWindowMove() {
        return publishSubjectOfStageWindowMove;
    }

    public PublishSubject<Boolean> getPublishSubjectForbidChatSelf() {
        return publishSubjectForbidChatSelf;
    }

    public PublishSubject<String> getPublishSubjectClassStart() {
        return publishSubjectClassStart;
    }

    public PublishSubject<String> getPublishSubjectClassEnd() {
        return publishSubjectClassEnd;
    }

    public PublishSubject<String> getPublishSubjectClassSwitch() {
        return publishSubjectClassSwitch;
    }

    public PublishSubject<LPResRoomDebugModel> getPublishSubjectDebug() {
        return publishSubjectDebug;
    }

    /**
     * Unlike the subject getters, these return an observable obtained from the stored
     * LPSubscribeObject value through newObservableOfParameterChanged.
     */
    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        return cloudRecordSubscribe.newObservableOfParameterChanged();
    }

    public Observable<Boolean> getObservableOfForbidAllChatStatus() {
        return forbidAllChatSubscribe.newObservableOfParameterChanged();
    }

    public Observable<Boolean> getObservableOfForbidByTeacher() {
        return forbidSelfChatSubscribe.newObservableOfParameterChanged();
    }

    public PublishSubject<LPResRoomUserInModel> getPublishSubjectUserIn() {
        return publishSubjectUserIn;
    }

    public Observable<LPResRoomUserOutModel> getPublishSubjectUserOut() {
        return publishSubjectUserOut;
    }

    public PublishSubject<LPResRoomUserCountModel> getPublishSubjectUserCount() {
        return publishSubjectUserCount;
    }

    public Observable<LPConstants.LPPPTShowWay> getObservableOfPPTShowWay() {
        return pptShowWay.newObservableOfParameterChanged();
    }

    public Observable<String> getObservableOfPageInfo() {
        return pageInfo.newObservableOfParameterChanged();
    }

    public Observable<String> getObservableOfMessageContent() {
        return messageContent.newObservableOfParameterChanged();
    }

    public Observable<LPMessageModel> getObservableOfNewMessage() {
        return mNewMessage.newObservableOfParameterChanged();
    }

    public Observable<Boolean> getObservableOfShareDesktop() {
        return publishSubjectOfShareDesktop;
    }

    public Observable<LPJsonModel> getObservableOfIFrameOperation() {
        return publishSubjectOfIFrameOperation;
    }

    public Observable<Integer> getObservableOfAutoSwitchRoom() {
        return publishSubjectOfAutoSwitchRoom;
    }

    public Observable<LPJsonModel> getObserableOfStartTalkOperation() {
        return publishSubjectOfStartTalkOperation;
    }

    public Observable<String> getObserableOfSwitchNextLesson() {
        return publishSubjectOfSwitchNextLesson;
    }

    public Observable<LPJsonModel> getObservableOfIFrameCacheOperation() {
        return publishSubjectOfIFrameCacheOperation;
    }

    public Observable<LPSetNextStageModel> getObservableOfSetNextStage() {
        return publishSubjectSetNextStage;
    }

    public Observable<Boolean> getObservableOfPlayMedia() {
        return publishSubjectOfPlayMedia;
    }

    public PublishSubject<IAnnouncementModel> getPublishSubjectAnnouncement() {
        return publishSubjectAnnouncement;
    }

    public PublishSubject<LPMockClearCacheModel> getPublishSubjectMockClearCache() {
        return publishSubjectMockClearCache;
    }

    public PublishSubject<LPResRoomLoginConflictModel> getPublishSubjectOfLoginConflict() {
        return publishSubjectOfLoginConflict;
    }

    public Observable<LPConstants.LPLinkType> getPublishSubjectOfDownLinkTypeChangeCommand() {
        return publishSubjectOfDownLinkTypeChangeCommand;
    }

    public Observable<LPSpeakInviteModel> getPublishSubjectOfSpeakInvite() {
        return publishSubjectOfSpeakInvite;
    }

    /**
     * The value set here holds only until the next class start or end signal or room launch
     * rewrites it.
     */
    public void setClassStarted(boolean classStarted) {
        isClassStarted = classStarted;
    }

    public boolean isClassStarted() {
        return isClassStarted;
    }

    /**
     * Sends the answer to a speak invite through the room server, passing type through unchanged.
     */
    public void sendSpeakInviteRes(int type) {
        getLPSDKContext().getRoomServer().sendSpeakInviteRes(type);

    }

    public Observable<LPJsonModel> getObservableOfClassBell() {
        return publishSubjectOfClassBell;
    }

    public Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuthInfo() {
        return publishSubjectOfBrushAuthInfo;
    }

    public Observable<LPResRoomBrushAuthInfo> getObservableOfDrawBoard() {
        return publishSubjectOfBrushAuth;
    }

    public Observable<LPJsonModel> getObservableOfStudyRoomTypeChange() {
        return publishSubjectOfStudyRoomTypeChange;
    }

    public PublishSubject<LPResRoomTimerSync> getPublishSubjectOfTimerSync() {
        return publishSubjectOfTimerSync;
    }

    public Observable<Boolean> getObservableOfStreamStatus() {
        return publishSubjectOfStreamStatus;
    }

    public Observable<Boolean> getObservableOfCloudBroadcast() {
        return publishSubjectOfCloudRecordBroadcast;
    }

    public PublishSubject<Integer> getPublishSubjectOfQuiz() {
        return publishSubjectOfQuiz;
    }

    /**
     * Runs on the activity's ON_RESUME once addLifecycleObserver has registered this object, and
     * sends requestHangOn with the current user's number.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (getLPSDKContext() != null) {
            getLPSDKContext().getRoomServer().requestHangOn(getLPSDKContext().getCurrentUser().number);
        }
    }

    /**
     * Runs on ON_PAUSE and sends requestHangOff with the current user's number, mirroring
     * onResume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (getLPSDKContext() != null) {
            getLPSDKContext().getRoomServer().requestHangOff(getLPSDKContext().getCurrentUser().number);
        }
    }

    // 主线程添加生命周期监听
    public void addLifecycleObserver() {
        // Only an AppCompatActivity context has a lifecycle to join; other contexts get no hang-on
        // or hang-off calls. The observer is added later, in a posted main-thread task. Because
        // LifecycleRegistry replays events up to the current state, an activity that is already
        // resumed triggers onResume right away.
        if (getLPSDKContext() != null && getLPSDKContext().getContext() instanceof AppCompatActivity) {
            new Handler(Looper.getMainLooper()).post(() -> ((AppCompatActivity) getLPSDKContext().getContext()).getLifecycle().addObserver(LPGlobalViewModel.this));
        }
    }
}
