/*
 * Implements the live room facade. The constructor builds an LPSDKContextImpl, installs a
 * user-lookup callback and subscribes to debug commands. enterRoom then stores room, sign and user
 * data in that context before launch runs the initial task queue, retrying failed tasks with
 * doubling delays. Nearly every other method hands off to the context's global VM, room server,
 * web server, AV manager or Hubble manager, and many return a fallback when the context is null.
 * Speak queue, chat and online user view models are built on first access and torn down by
 * switchRoom and quitRoom. Debug commands from the room server are dispatched to logout, info
 * replies, audio toggling, link type changes or log upload.
 */
package com.zenberix.livecore.context;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.ixtavan.wenzaizhibo.liveplayer.LivePlayerInfo;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.launch.LPRoomInfo;
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy;
import com.zenberix.livecore.listener.OnFindUserIdCallback;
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
import com.zenberix.livecore.models.responsedebug.LPResRoomDebugModel;
import com.zenberix.livecore.models.responsedebug.LPRoomDebugDataLinkInfoModel;
import com.zenberix.livecore.models.responsedebug.LPRoomDebugDataRuntimeInfoModel;
import com.zenberix.livecore.models.responsedebug.LPRuntimeInfoModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync;
import com.zenberix.livecore.models.roomresponse.LPSetNextStageModel;
import com.zenberix.livecore.models.roomresponse.LPStageWindowMoveModel;
import com.zenberix.wzzbvideoplayer.util.DeviceInfoUtil;
import com.zenberix.livecore.utils.JsonObjectUtil;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.livecore.viewmodels.BrushVM;
import com.zenberix.livecore.viewmodels.ChatVM;
import com.zenberix.livecore.viewmodels.DebugVM;
import com.zenberix.livecore.viewmodels.OnlineUserVM;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;
import com.zenberix.livecore.viewmodels.TeamworkVM;
import com.zenberix.livecore.viewmodels.impl.LPBrushViewModel;
import com.zenberix.livecore.viewmodels.impl.LPChatViewModel;
import com.zenberix.livecore.viewmodels.impl.LPOnlineUsersViewModel;
import com.zenberix.livecore.viewmodels.impl.LPSpeakQueueViewModel;
import com.zenberix.livecore.viewmodels.impl.LPTeamworkViewModel;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.LPRecorder;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.log.ZenbeRixFileLogger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 直播间对象
 */
public class LiveRoomImpl implements LiveRoom {
    /**
     * Shared context holding room, user and server state that every delegate reads; quitRoom
     * destroys it and sets it to null, after which the methods that guard on null return their
     * fallback values.
     */
    private LPSDKContextImpl sdkContext;
    /**
     * Kept here so a debug logout command can report its kick-out error; quitRoom clears it.
     */
    private OnLiveRoomListener liveRoomListener;

    /**
     * Created lazily by getSpeakQueueVM, also indirectly through getOnlineUserVM; switchRoom and
     * quitRoom destroy and null it so the next access builds a fresh one.
     */
    private SpeakQueueVM speakQueueVM;
    private ChatVM chatViewModel;
    private OnlineUserVM onlineUserVM;

    private TeamworkVM teamworkVM;
    private BrushVM brushVM;

    /**
     * Debug command subscription made by subscribe(); switchRoom disposes and recreates it once
     * the room queue finishes, and quitRoom unsubscribes it.
     */
    private Disposable subscriptionOfDebug;

    /**
     * Initial launch queue; the retry timer calls retry() on this field, so it must be the queue
     * that paused.
     */
    private LPSDKTaskQueue launchQueue;
    private LPRoomInfoData roomInfoVM;

    /**
     * Retry delay in seconds for the launch queue, doubled on each failed task and reset to 1 on
     * each successful one; the values 2, 4 and 8 schedule a retry, while 16 ends the launch with
     * an error.
     */
    private int reconnectTimer = 1;
    /**
     * Pending retry timer; it is unsubscribed when the launch gives up and in quitRoom, so no
     * retry fires after either.
     */
    private Disposable subscriptionOfPauseTimer;

    private int launchSteps;
    /**
     * Task count read just before the queue starts and passed to onLaunchSteps as the total for
     * every step.
     */
    private int totalLaunchSteps;

    private DebugVM debugVM;

    /**
     * 构造函数，创建一个 LiveRoom 对象
     *
     * @param context 上下文
     */
    public LiveRoomImpl(Context context) {
        if (sdkContext == null) {
            // The context is created with the deploy type taken from LiveSDK; the lookup callback
            // and the debug subscription below both depend on it.
            sdkContext = new LPSDKContextImpl(context, LiveSDK.getDeployType());

            // 通过在线用户查找UserId和UserNumber
            OnFindUserIdCallback onFindUserIdCallback = new OnFindUserIdCallback() {
                @Override
                public String findUserId(String userNumber) {
                    if (getOnlineUserVM().getUserByUserNumber(userNumber) == null) {
                        return "0";
                    }
                    return getOnlineUserVM().getUserByUserNumber(userNumber).getUserId();
                }

                @Override
                public String findUserNumber(String userId) {
                    if (getOnlineUserVM().getUserByUserId(userId) == null) {
                        return "0";
                    }
                    return getOnlineUserVM().getUserByUserId(userId).getNumber();
                }
            };
            sdkContext.setOnFindUserIdCallback(onFindUserIdCallback);
            // The debug subscription is made in the constructor, so commands are handled from
            // creation on, before enterRoom is called.
            subscribe();
        }

        // 日志
        LPFileLog.start();

        // 日志
        LPFileLog.d(LiveRoomImpl.class, "LiveRoomImpl<Init>");

        // 机型名称
        String model = DeviceInfoUtil.getDeviceModel();
        LPFileLog.d(LiveRoomImpl.class, "device model : " + model);

        // 机型制造商
        String manufacturer = DeviceInfoUtil.getDeviceManufacturer();
        LPFileLog.d(LiveRoomImpl.class, "device manufacturer : " + manufacturer);

        // 机型品牌
        String brand = DeviceInfoUtil.getDeviceBrand();
        LPFileLog.d(LiveRoomImpl.class, "device brand : " + brand);

        // 机型产品
        String product = DeviceInfoUtil.getDeviceProduct();
        LPFileLog.d(LiveRoomImpl.class, "device product : " + product);

        // sdk version
        LPFileLog.d(LiveRoomImpl.class, "core sdk version : 3.3.7.5");
    }

    /**
     * 进入教室
     *
     * @param roomId      roomId
     * @param userId      userId
     * @param userNumber  用户num
     * @param userName    用户名称
     * @param userType    userRole
     * @param userToken   userToken
     * @param sign        进入房间签名
     * @param partnerId   获取得到的partner字段
     * @param listener    连接加载监听对象
     */
    public void enterRoom(long roomId, String userId, String userNumber, String userName, LPConstants.LPUserType userType, String userToken, String sign, String partnerId,
                          final LPLaunchListener listener) {
        // 日志
        LPFileLog.d(LiveRoomImpl.class, "enter room : " + roomId);

        // 初始化 房间信息
        LPRoomInfo roomInfo = new LPRoomInfo();
        // A fresh LPRoomInfo is installed on each call and carries only the room id at this point.
        roomInfo.roomId = roomId;
        sdkContext.setRoomInfo(roomInfo);

        // 赋值数据
        sdkContext.setEnterRoomSign(sign);
        sdkContext.setPartnerId(partnerId);

        // 初始化用户数据
        sdkContext.setUser(userId, userNumber, userName, userToken, userType);

        // 教师单独处理
        if (userType == LPConstants.LPUserType.Teacher) {
            // For a teacher, the current user just set also becomes the teacher user, which
            // getTeacherUser and requestLinkInfo read later.
            sdkContext.setTeacherUser(sdkContext.getCurrentUser());
        }
        // 启动
        launch(listener);
    }

    @Override
    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        // Stored both here, for debug logout handling, and on the context.
        this.liveRoomListener = listener;
        sdkContext.setLiveRoomListener(listener);
    }


    public void setTeamworkId(String teamworkId) {
        // Written straight to the context field; a null id is accepted and only the logging is
        // skipped.
        sdkContext.teamworkId = teamworkId;
        if (teamworkId != null) {
            LPFileLog.d(LiveRoomImpl.class, "teamworkId : " + teamworkId);
        }
    }

    public void setTeamworkGroupId(String teamworkGroupId) {
        sdkContext.teamworkGroupId = teamworkGroupId;
        if (teamworkGroupId != null) {
            LPFileLog.d(LiveRoomImpl.class, "teamworkGroupId : " + teamworkGroupId);
        }
    }

    /**
     * 直播间launch
     */
    private void launch(final LPLaunchListener listener) {
        // 日志
        LPFileLog.d(LiveRoomImpl.class, "launch");
        // 赋值 main listener
        sdkContext.setLaunchListener(listener);
        // The context builds the initial task queue. This listener reports progress to the caller,
        // pauses on failure and schedules retries, and completes the launch when the queue ends.
        launchQueue = sdkContext.createInitialTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {

            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {
                // launchSteps is reset when the queue starts, and the first task's message is sent
                // as the first onItemStart.
                launchSteps = 0;
                LPSDKTaskQueue.TaskItem task = taskQueue.getPointTaskItem();
                String loadTip = task.msg;
                LPFileLog.d(LiveRoomImpl.class, "onTaskQueueShouldStart execute task : " + loadTip);
                if (listener != null) {
                    listener.onItemStart(taskQueue.getPointTaskItem().msg);
                }
            }

            @Override
            public void onItemStart(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem task) {
                // A tag is acted on only when the proxy has not yet marked it executed and
                // findStepByTag maps it to a non-empty code. The first-frame event therefore goes
                // out once per mapped tag, and retries of the same task skip it.
                boolean isExecuted = LaunchQueueExecuteProxy.getInstance().isExecuted(task.tag);
                String stepName = findStepByTag(task.tag);

                if (!isExecuted && sdkContext != null && !TextUtils.isEmpty(stepName)) {

                    LaunchQueueExecuteProxy.getInstance().execute(task.tag);

                    // 每个步骤只上报一次首帧事件
                    sdkContext.onFirstFrameEvent(stepName);
                }
            }


            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem task) {
                // Runs after each task; onLaunchSteps receives the task's index, the total and its
                // message, whether the task failed or succeeded.
                if (listener != null) {
                    // 回调当前步骤与总steps
                    listener.onLaunchSteps(taskQueue.getIndexOfTask(task), totalLaunchSteps, task.msg);
                }

                boolean needPause = false;
                if (task.getError() != null) {
                    // 失败重连
                    needPause = true;

                } else {
                    // Any success resets the delay, so each failing task starts its own sequence
                    // of 2, 4 and 8 seconds.
                    reconnectTimer = 1;
                    // 进度回调
                    if (listener != null) {
                        listener.onItemFinish(task.msg);
                    }
                }

                if (needPause) {
                    // 重连等待时间翻倍，超过8秒则提示接口错误
                    reconnectTimer *= 2;

                    // Trace from a reset delay of 1: the first failure makes 2 and retries after 2
                    // s, the second makes 4, and the third makes 8. The fourth consecutive failure
                    // makes 16, which exceeds 8 and ends the launch.
                    if (reconnectTimer > 8) {
                        // 加载失败，返回Error，需要退出房间
                        if (sdkContext != null) {
                            // On giving up, network detection runs for the failed tag, and the
                            // caller gets onReconnectTimes with the final delay, then
                            // onLaunchError with the task's error. The queue is then stopped, and
                            // returning true keeps it from advancing.
                            sdkContext.networkDetect(task.tag);
                        }
                        if (listener != null) {
                            listener.onReconnectTimes(task.msg, reconnectTimer);
                        }
                        LPRxUtils.unSubscribe(subscriptionOfPauseTimer);
                        listener.onLaunchError(task.getError(), task.msg);
                        taskQueue.stop();
                        return true;
                    }

                    // The timer fires on the main thread and reruns the current task through
                    // launchQueue.retry(); returning true below holds the queue until then.
                    subscriptionOfPauseTimer = Observable
                            .timer(reconnectTimer, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    // 当前task执行失败、重新执行
                                    launchQueue.retry();
                                }
                            });
                }
                return needPause;
            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue taskQueue) {
                // Completion stops the queue and creates the online user VM, and through it the
                // speak queue VM, so user lookups work. It then notifies the global VM and reports
                // success with a fixed message.
                LPFileLog.d(LiveRoomImpl.class, "onTaskQueueFinished");
                // 直播间启动完成
                taskQueue.stop();
                if (sdkContext != null) {
                    getOnlineUserVM();
                }
                if (sdkContext != null) {
                    sdkContext.getGlobalVM().onRoomLaunchSuccess();
                }
                listener.onLaunchSuccess(LiveRoomImpl.this, "进入教室");

                if (sdkContext != null) {
                    // The launch listener and steps emitter are released only after
                    // onLaunchSuccess, so the context no longer calls this listener after the
                    // launch.
                    sdkContext.setLaunchListener(null);
                    sdkContext.releaseLpLaunchStepsEmitter();
                }
            }
        });

        // The total is read before start so that onLaunchSteps has it from the first task on.
        totalLaunchSteps = launchQueue.getTaskCount();
        launchQueue.start();
    }

    /**
     * Maps the queue tags php, ms and rs to the step codes passed to onFirstFrameEvent; any other
     * tag yields the empty string, which onItemStart treats as no step. A null tag throws in the
     * string switch.
     */
    private String findStepByTag(String tag) {
        String result = "";
        switch (tag) {
            case "php":
                Log.i("findStepByTag", "php");
                result = "11";
                break;
            case "ms":
                Log.i("findStepByTag", "ms");
                result = "21";
                break;
            case "rs":
                Log.i("findStepByTag", "rs");
                result = "31";
                break;
            default:
        }
        return result;
    }

    @Override
    public void stopRSCheck() {
        if (sdkContext != null) {
            sdkContext.stopRSCheck();
        }
    }

    @Override
    public LPPlayerType getRoomEngineType() {
        // Falls back to AV_SDK while there is no context or no room info.
        if (sdkContext != null && sdkContext.getRoomInfo() != null) {
            return sdkContext.getRoomInfo().roomEngineType;
        }
        return LPPlayerType.AV_SDK;
    }

    @Override
    public PublishSubject<Integer> getPublishSubjectOfQuiz() {
        return sdkContext.getGlobalVM().getPublishSubjectOfQuiz();
    }

    @Override
    public void setOnRoomTypeChangeListener(OnRoomTypeChangeListener onRoomTypeChangeListener) {
        if (sdkContext != null) {
            sdkContext.setOnRoomTypeChangeListener(onRoomTypeChangeListener);
        }
    }

    @Override
    public void requestUserHandsUp(String userId) {
        if (sdkContext != null) {
            sdkContext.getRoomServer().requestUserHandsUp(userId);
        }
    }

    @Override
    public void requestUserHandsUpCancel(String userId) {
        if (sdkContext != null) {
            sdkContext.getRoomServer().requestUserHandsUpCancel(userId);
        }
    }

    /**
     * 切换房间：销毁发言队列、聊天、在线用户VM，并重新执行房间任务队列
     */
    @Override
    public void switchRoom(final LPLaunchListener lpLaunchListener) {
        // The three per-room VMs are destroyed and nulled first, even when the context is null, so
        // that the getters rebuild them for the new room.
        if (speakQueueVM != null) {
            speakQueueVM.destroy();
            speakQueueVM = null;
        }
        if (chatViewModel != null) {
            chatViewModel.destroy();
            chatViewModel = null;
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
            onlineUserVM = null;
        }
        if (sdkContext == null) {
            return;
        }
        // The context switches and takes the new listener, then builds a room task queue whose
        // listener only pauses on a failing task. Unlike launch, no retry timer, step callbacks or
        // first-frame events are used here.
        sdkContext.switchRoom();
        sdkContext.setLaunchListener(lpLaunchListener);
        // 创建房间任务执行队列
        LPSDKTaskQueue taskQueue = sdkContext.createRoomTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {
            }

            @Override
            public void onItemStart(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem task) {
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem task) {
                return task.getError() != null;
            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue taskQueue) {
                // Completion rebuilds the online user VM, notifies the global VM and reports
                // success with the message of the queue's current task.
                taskQueue.stop();
                if (sdkContext != null) {
                    getOnlineUserVM();
                }
                if (sdkContext != null) {
                    sdkContext.getGlobalVM().onRoomLaunchSuccess();
                }
                lpLaunchListener.onLaunchSuccess(LiveRoomImpl.this, taskQueue.getPointTaskItem().msg);
                // 重新建立debug监听
                LPRxUtils.dispose(subscriptionOfDebug);
                subscribe();
            }
        });
        taskQueue.start();
    }

    @Override
    public String[] getShortcutReply() {
        if (sdkContext != null) {
            return sdkContext.getShortcutReply();
        }
        return null;
    }

    @Override
    public LPRecorder getRecorder() {
        // The recorder and player accessors return null once the context is gone, while
        // getAVVersion returns an empty string instead.
        if (sdkContext == null) {
            return null;
        }
        return sdkContext.getAVManager().getRecorder();
    }

    @Override
    public LPPlayer getPlayer() {
        if (sdkContext == null) {
            return null;
        }
        return sdkContext.getAVManager().getPlayer();
    }

    @Override
    public LPRecorder getTeamworkRecorder() {
        if (sdkContext == null) {
            return null;
        }
        return sdkContext.getAVManager().getTeamworkRecorder();
    }

    @Override
    public LPPlayer getTeamworkPlayer() {
        if (sdkContext == null) {
            return null;
        }
        return sdkContext.getAVManager().getTeamworkPlayer();
    }

    @Override
    public String getAVVersion() {
        if (sdkContext == null) {
            return "";
        }
        return sdkContext.getAVManager().getVersion();
    }

    @Override
    public LPSignalUserLoginModel getCurrentUser() {
        if (sdkContext == null) {
            // Returns an empty model rather than null when there is no context, so callers can
            // read fields such as number.
            return new LPSignalUserLoginModel();
        }
        return sdkContext.getCurrentUser();
    }

    @Override
    public IUserModel getTeacherUser() {
        if (sdkContext != null) {
            return sdkContext.getTeacherUser();
        }
        return null;
    }

    @Override
    public SpeakQueueVM getSpeakQueueVM() {
        // The speak queue VM is created with the context's media VM and started immediately; with
        // no context, null is returned and nothing is cached.
        if (speakQueueVM == null) {
            if (sdkContext == null) {
                return null;
            }
            speakQueueVM = new LPSpeakQueueViewModel(sdkContext, sdkContext.getMediaVM());
            speakQueueVM.start();
        }
        return speakQueueVM;
    }

    @Override
    public ChatVM getChatVM() {
        if (chatViewModel == null) {
            // Created on first use and kept until switchRoom or quitRoom destroys it.
            chatViewModel = new LPChatViewModel(sdkContext);
        }
        return chatViewModel;
    }

    @Override
    public OnlineUserVM getOnlineUserVM() {
        if (onlineUserVM == null) {
            // Reads the global VM from the context, so it needs a live context; building it also
            // builds and starts the speak queue VM through getSpeakQueueVM.
            onlineUserVM = new LPOnlineUsersViewModel(sdkContext, sdkContext.getGlobalVM(), getSpeakQueueVM());
        }
        return onlineUserVM;
    }

    @Override
    public TeamworkVM getTeamworkVM() {
        // The teamwork, brush and room info VMs are also built lazily, but switchRoom and quitRoom
        // leave them in place.
        if (teamworkVM == null) {
            teamworkVM = new LPTeamworkViewModel(sdkContext);
        }
        return teamworkVM;
    }

    @Override
    public BrushVM getBrushVM() {
        if (brushVM == null) {
            brushVM = new LPBrushViewModel(sdkContext);
        }
        return brushVM;
    }

    @Override
    public LPRoomInfoData getRoomInfoData() {
        if (roomInfoVM == null) {
            roomInfoVM = new LPRoomInfoDataImpl(sdkContext);
        }
        return roomInfoVM;
    }

    @Override
    public int getAutoStartCloudRecordStatus() {
        return sdkContext.getRoomInfo().autoStartCloudRecord;
    }

    @Override
    public void quitRoom() {
        // The VMs are destroyed while the context still exists, then the context is destroyed and
        // nulled. After that, the debug and retry subscriptions are cancelled, and the file log
        // stops after the quit line is written.
        if (speakQueueVM != null) {
            speakQueueVM.destroy();
            speakQueueVM = null;
        }
        if (chatViewModel != null) {
            chatViewModel.destroy();
            chatViewModel = null;
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
            onlineUserVM = null;
        }
        if (sdkContext != null) {
            sdkContext.onDestroy();
            sdkContext = null;
        }
        LPRxUtils.unSubscribe(subscriptionOfDebug);
        LPRxUtils.unSubscribe(subscriptionOfPauseTimer);
        String description = this.toString();
        LPFileLog.i(LiveRoomImpl.class, "---------------> Live Room Quit " + description);
        // 日志结束
        LPFileLog.stop();
        liveRoomListener = null;
    }

    @Override
    public Observable<LPShortResult> setLiveDotInfo(final LPDotInfo lpDotInfo) {
        // The caller's object is modified in place to carry the partner id before it is sent.
        lpDotInfo.partnerId = sdkContext.getPartnerId();
        return sdkContext.getWebServer().setLiveDotInfo(lpDotInfo);
    }

    @Override
    public Observable<LPGroupMapModel> requestGroupMap(String roomId) {
        if (sdkContext == null) {
            return null;
        }
        return sdkContext.getWebServer().requestGroupMap(roomId);
    }

    @Override
    public void markDotEvent() {
        if (sdkContext != null) {
            sdkContext.getHubbleManager().clickToMarkDotEvent();
        }
    }

    @Override
    public void markDotTypeRepeatEvent() {
        if (sdkContext != null) {
            sdkContext.getHubbleManager().clickMarkDotRepeatTypeEvent();
        }
    }

    @Override
    public void iFrameLinkReport(HashMap<String, String> map) {
        if (sdkContext != null) {
            sdkContext.getHubbleManager().singleReport().iFrameLineReport(map);
        }
    }

    @Override
    public void commonClickReport(HashMap<String, String> hashMap) {
        if (sdkContext != null) {
            sdkContext.getHubbleManager().singleReport().commonClickReport(hashMap);
        }
    }

    @Override
    public void commonReport(String info_type) {
        if (sdkContext != null) {
            HashMap<String, String> map = new HashMap<>();
            // Wraps the single value under the key info_type and sends it through the same click
            // report that commonClickReport uses.
            map.put("info_type", info_type);
            sdkContext.getHubbleManager().singleReport().commonClickReport(map);
        }
    }

    @Override
    public boolean isParentRoom() {
        if (sdkContext != null) {
            return sdkContext.isParentRoom();
        }
        return false;
    }

    @Override
    public void changeExtension(LPChatExtension lpChatExtensionModel) {
        if (sdkContext == null) {
            return;
        }
        sdkContext.changeChatExtension(lpChatExtensionModel);
    }

    @Override
    public void changeGroupMap(final LPGroupMapModel lpGroupMapModel) {
        if (sdkContext == null) {
            return;
        }
        sdkContext.changeGroupMap(lpGroupMapModel);
    }

    @Override
    public LPGroupMapModel getGroupMap() {
        if (sdkContext == null) {
            return null;
        }
        return sdkContext.getGroupMap();
    }

    @Override
    public LPChatExtension getChatExtension() {
        if (sdkContext == null) {
            return new LPChatExtension();
        }
        return sdkContext.getChatExtension();
    }

    @Override
    public Observable<LPShortResult> submitFeedback(LPFeedbackInfo lpFeedbackInfo) {
        if (sdkContext != null) {
            // The device text is brand, model and "android" followed by the system version; for
            // example, brand X, model Y and version 10 give "X Y android10". A log upload is
            // started alongside the request, and null is returned when there is no context.
            lpFeedbackInfo.deviceVersion = sdkContext.getDeviceBrand() + " " + sdkContext.getSystemModel() + " android" + sdkContext.getSystemVersion();
            lpFeedbackInfo.appVersion = sdkContext.getAppVersion();
            lpFeedbackInfo.partnerId = sdkContext.getPartnerId();
            lpFeedbackInfo.userNumber = getCurrentUser().number;
            ZenbeRixFileLogger.getInstance().uploadLogs(null, null);
            return sdkContext.getWebServer().submitFeedback(lpFeedbackInfo);
        }
        return null;
    }

    @Override
    public String getClazzStartTime() {
        if (sdkContext != null) {
            // Start and end times come straight from the context's room info; the empty string is
            // returned only when the context is null.
            return sdkContext.getRoomInfo().startTime;
        }
        return "";
    }

    @Override
    public String getClassEndTime() {
        if (sdkContext != null) {
            return sdkContext.getRoomInfo().endTime;
        }
        return "";
    }

    @Override
    public LPHubbleManager getHubbleManager() {
        if (sdkContext != null) {
            return sdkContext.getHubbleManager();
        }
        return null;
    }

    @Override
    public Observable<IMediaModel> getObservableOfFastVideoUser() {
        return sdkContext.getMediaVM().getObservableOfFastVideoUser();
    }

    @Override
    public Observable<LPVideoSizeModel> getObservableOfVideoSizeChange() {
        return sdkContext.getVideoSizeChangePublishSubject();
    }

    @Override
    public Observable<String> getObservableOfLaunchSteps() {
        return sdkContext.getLpLaunchStepObservable();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTypeChange() {
        return sdkContext.getGlobalVM().getObservableOfStudyRoomTypeChange();
    }

    @Override
    public Observable<Boolean> getObservableOfStreamStatus() {
        return sdkContext.getGlobalVM().getObservableOfStreamStatus();
    }

    /**
     * 云端录制 直播间内监听广播
     */
    @Override
    public Observable<Boolean> getObservableOfCloudRecordStatusBroadcast() {
        return sdkContext.getGlobalVM().getObservableOfCloudBroadcast();
    }

    @Override
    public Observable<LPSetNextStageModel> getObservableOfSetNextStage() {
        return sdkContext.getGlobalVM().getObservableOfSetNextStage();
    }

    @Override
    public Observable<LPResRoomTimerSync> getObservableOfTimerSync() {
        return sdkContext.getGlobalVM().getPublishSubjectOfTimerSync();
    }

    @Override
    public int getAudioType() {
        if (sdkContext != null && sdkContext.getAVManager() != null) {
            return sdkContext.getAVManager().getAudioModel();
        }
        return 3;
    }

    @Override
    public void startStudentUpLinkReport() {
        if (sdkContext != null) {
            sdkContext.getMediaVM().startStudentUpLinkReport();
        }
    }

    @Override
    public void closeStudentUpLinkReport() {
        if (sdkContext != null) {
            sdkContext.getMediaVM().closeStudentUpLinkReport();
        }
    }

    @Override
    public Observable<LPStageWindowMoveModel> getStageWindowMoveOption() {
        if (sdkContext != null) {
            return sdkContext.getGlobalVM().getPublishSubjectOfStageWindowMove();
        }
        return null;
    }

    @Override
    public Observable<String> getObservableOfClassSwitch() {
        return sdkContext.getGlobalVM().getPublishSubjectClassSwitch();
    }

    @Override
    public Observable<String> getObservableOfClassStart() {
        return sdkContext.getGlobalVM().getPublishSubjectClassStart();
    }

    @Override
    public Observable<String> getObservableOfClassEnd() {
        return sdkContext.getGlobalVM().getPublishSubjectClassEnd();
    }

    /**
     * 登录冲突回调
     *
     * @return Observable<ILoginConflictModel>
     */
    @Override
    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {
        // Each conflict model is passed through unchanged, only widened to the interface type.
        return sdkContext.getGlobalVM().getPublishSubjectOfLoginConflict()
                .map(new Function<LPResRoomLoginConflictModel, ILoginConflictModel>() {
                    @Override
                    public ILoginConflictModel apply(LPResRoomLoginConflictModel lpResRoomLoginConflictModel) throws Exception {
                        return lpResRoomLoginConflictModel;
                    }
                });
    }

    @Override
    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        return sdkContext.getGlobalVM().getObservableOfCloudRecordStatus();
    }

    @Override
    public Observable<Boolean> getObservableOfForbidAllChatStatus() {
        // Each emitted value is also applied to the chat VM's student message filter, creating the
        // chat VM if needed. This side effect runs once per emission for each subscriber, and only
        // while subscribed.
        return sdkContext.getGlobalVM().getObservableOfForbidAllChatStatus()
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isForbid) throws Exception {
                        getChatVM().filterStuMsg(isForbid);
                    }
                });
    }

    @Override
    public Observable<Boolean> getObservableOfForbidByTeacher() {
        return sdkContext.getGlobalVM().getObservableOfForbidByTeacher();
    }

    @Override
    public boolean getForbidStatus() {
        if (sdkContext != null) {
            return sdkContext.getGlobalVM().getForbidAllStatus();
        }
        return false;
    }

    @Override
    public boolean getSelfForbidStatus() {
        if (sdkContext != null) {
            return sdkContext.getGlobalVM().getSelfForbidAllStatus();
        }
        return false;
    }

    @Override
    public boolean getCloudRecordStatus() {
        if (sdkContext == null) {
            return false;
        }
        return sdkContext.getGlobalVM().getCloudRecordStatus();
    }

    @Override
    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        return sdkContext.getGlobalVM().getPublishSubjectAnnouncement();
    }

    @Override
    public void requestAnnouncement() {
        sdkContext.getRoomServer().requestNotice();
    }

    @Override
    public Observable<LPKVModel> getObservableOfBroadcast() {
        return sdkContext.getGlobalVM().getPublishSubjectForBroadcastRev();
    }

    @Override
    public LPEnterRoomNative getEnterRoomConfig() {
        // Returns null both when there is no context and when no config has been stored.
        if (sdkContext != null && sdkContext.getEnterRoomConfig() != null) {
            return sdkContext.getEnterRoomConfig();
        }
        return null;
    }


    /**
     * 请求快捷回复和快捷弹幕
     *
     * @param fields         参数
     * @param expressionType 表情类型
     */
    @Override
    public void requestExpression(String fields, int expressionType) {
        sdkContext.requestExpression(fields, expressionType);
    }

    /**
     * 获取快捷回复列表
     * 必须在{@link #requestExpression} 使用后执行
     */
    @Override
    public ArrayList<LPExpressionModel> getQuickReplyExpression() {
        if (sdkContext != null) {
            return sdkContext.getQuickReplyExpression();
        }
        return null;
    }

    @Override
    public Observable<Boolean> getObservableOfShareDesktop() {
        return sdkContext.getGlobalVM().getObservableOfShareDesktop();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfIFrameOperation() {
        return sdkContext.getGlobalVM().getObservableOfIFrameOperation();
    }

    @Override
    public Observable<Integer> getObservableOfAutoSwitchRoom() {
        return sdkContext.getGlobalVM().getObservableOfAutoSwitchRoom();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfIFrameCacheOperation() {
        return sdkContext.getGlobalVM().getObservableOfIFrameCacheOperation();
    }

    @Override
    public Observable<Boolean> getObservableOfPlayMedia() {
        return sdkContext.getGlobalVM().getObservableOfPlayMedia();
    }

    @Override
    public Observable<LPResRoomMicrollStartModel> getObservableOfMicrollStart() {
        return sdkContext.getRoomServer().getObservableOfMicrollStart();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfClassBell() {
        return sdkContext.getGlobalVM().getObservableOfClassBell();
    }

    @Override
    public Observable<LPRoomMicrollEndModel> getObservableOfMicrollEnd() {
        return sdkContext.getRoomServer().getObservableOfMicrollEnd();
    }

    private LivePlayer getLivePlayer() {
        // Reaches the underlying LivePlayer through the AV manager; requestLinkInfo uses it for
        // per-stream statistics.
        return sdkContext.getAVManager().getLivePlayer();
    }

    private void subscribe() {
        // Debug commands are handled on the main thread, and each must carry a data object with a
        // non-null command_type before it is dispatched.
        subscriptionOfDebug = sdkContext.getGlobalVM().getPublishSubjectDebug()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomDebugModel>() {
                    @Override
                    public void call(LPResRoomDebugModel data) {

                        LPFileLog.d(LiveRoomImpl.class, "subscriptionOfDebug-call");
                        // 检测调试命令的合法性
                        if (data == null || data.data == null) {
                            return;
                        }

                        if (JsonObjectUtil.isJsonNull(data.data, "command_type")) {
                            return;
                        }
                        LPFileLog.d(LiveRoomImpl.class, "subscriptionOfDebug-commandType!=null");

                        // An iframe praise operation is recognised by its key field and forwarded
                        // as an LPJsonModel to the iframe operation stream, skipping the dispatch
                        // below. The cast requires that stream to be a PublishSubject.
                        if (data.data.get("key") != null && data.data.get("key").getAsString().equals("iframe_operation_praise")) {
                            LPJsonModel jsonModel = new LPJsonModel();
                            jsonModel.data = data.data;
                            LPFileLog.d(LiveRoomImpl.class, "subscriptionOfDebug-iframe_operation_praise");
                            ((PublishSubject<LPJsonModel>) getObservableOfIFrameOperation()).onNext(jsonModel);
                            return;
                        }


                        String commandType = data.data.get("command_type").getAsString();

                        // Dispatch is by command_type: logout, runtime and link info requests,
                        // audio control, uplink and downlink link type, and log upload; unknown
                        // types fall through to the final log line. The info requests receive the
                        // command's to field as the first argument and its from field as the
                        // second.
                        if ("logout".equals(commandType)) {
                            liveRoomListener.onError(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT, "您已被踢出房间"));

                        } else if ("runtime_info_req".equals(commandType)) {

                            // 获取运行时信息
                            requestRuntimeInfo(data.to, data.from);

                        } else if ("link_info_req".equals(commandType)) {
                            // 获取链路信息
                            requestLinkInfo(data.to, data.from);

                        } else if ("user_media_control_trigger".equals(commandType)) {
                            // 开启/关闭音频
                            if (data.data.get("audio_on").getAsBoolean()) {

                                // Turning audio on acts only when audio is not attached. With
                                // microphone permission, the recorder is published first if it is
                                // not already, and then audio is attached. The player buffer reset
                                // runs even when permission is missing.
                                if (!getRecorder().isAudioAttached()) {
                                    if (checkMicPermission()) {
                                        if (!getRecorder().isPublishing()) {
                                            getRecorder().publish();
                                        }
                                        getRecorder().attachAudio();
                                    }
                                    getPlayer().rePlaySetBuffer();
                                }

                            } else {
                                // Turning audio off detaches only when audio is attached, so a
                                // repeated off command changes nothing.
                                if (getRecorder().isAudioAttached()) {
                                    getRecorder().detachAudio();
                                }
                            }

                        } else if ("uplink_link_type_change_trigger".equals(commandType)) {
                            // A link_type of "1" selects TCP for the recorder, and any other value
                            // selects UDP.
                            if (data.data.get("link_type").getAsString().equals("1")) {
                                getRecorder().setLinkType(LPConstants.LPLinkType.TCP);
                            } else {
                                getRecorder().setLinkType(LPConstants.LPLinkType.UDP);
                            }

                        } else if ("downlink_link_type_change_trigger".equals(commandType)) {
                            // The same rule applies to the player: "1" means TCP, and anything
                            // else means UDP.
                            if (data.data.get("link_type").getAsString().equals("1")) {
                                getPlayer().setLinkType(LPConstants.LPLinkType.TCP);
                            } else {
                                getPlayer().setLinkType(LPConstants.LPLinkType.UDP);
                            }
                        } else if ("upload_log".equals(commandType)) {
                            // 上传日志
                            ZenbeRixFileLogger.getInstance().uploadLogs(null, null);
                        }

                        // Reached for every dispatched command, including unknown ones, but not
                        // after the early returns above.
                        LPFileLog.d(LiveRoomImpl.class, "subscriptionOfDebug-commandType=" + commandType);
                    }
                });

    }

    private Boolean checkMicPermission() {
        // Checks RECORD_AUDIO against the Android Context held by the SDK context, and returns
        // true only when it is granted.
        int result = ContextCompat.checkSelfPermission(sdkContext.getContext(), Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 上报运行时信息
     */
    private void requestRuntimeInfo(String from, String to) {
        // Builds a runtime snapshot from partner settings, native room info, device model, brand
        // and system version, and master info such as servers, CDN domains and user IP. It adds
        // the recorder's audio and video state and the SDK version, then replies through the room
        // server.
        Log.i("LiveRoomImpl", "requestRuntimeInfo" + from + ":" + to);
        // The partner config is kept as JSON in the native info and parsed again on each request;
        // only its AV config, exception message and ms fields are copied.
        LPEnterRoomNative.LPPartnerConfig lpPartnerConfigNative = LPJsonUtils.parseJsonObject(sdkContext.getNativeInfo().partnerConfig,
                LPEnterRoomNative.LPPartnerConfig.class);

        LPRoomDebugDataRuntimeInfoModel resModel = new LPRoomDebugDataRuntimeInfoModel();
        LPRuntimeInfoModel runtimeInfoModel = new LPRuntimeInfoModel();
        LPRuntimeInfoModel.RoomInfo roomInfo = new LPRuntimeInfoModel.RoomInfo();
        LPRuntimeInfoModel.PartnerConfig partnerConfig = new LPRuntimeInfoModel.PartnerConfig();
        LPRuntimeInfoModel.Device device = new LPRuntimeInfoModel.Device();

        partnerConfig.setAvConfig(lpPartnerConfigNative.avConfig);
        partnerConfig.setCustomerDefaultExceptionMessage(lpPartnerConfigNative.customerDefaultExceptionMessage);
        partnerConfig.setMs(lpPartnerConfigNative.ms);

        roomInfo.setRoomInfo(sdkContext.getNativeInfo().roomInfo);
        roomInfo.setPartnerConfig(partnerConfig);

        device.setSystemMode(sdkContext.getSystemModel());
        device.setSystemName(sdkContext.getDeviceBrand());
        device.setSystemVersion(sdkContext.getSystemVersion());

        runtimeInfoModel.setRoomInfo(roomInfo);
        runtimeInfoModel.setCdnDomains(sdkContext.getMasterInfo().cdnDomains);
        runtimeInfoModel.setAudio_on(getRecorder().isAudioAttached());
        runtimeInfoModel.setVideo_on(getRecorder().isVideoAttached());
        runtimeInfoModel.setRoomServer(sdkContext.getMasterInfo().roomServer);
        runtimeInfoModel.setRoomServerProxyList(sdkContext.getMasterInfo().roomServerProxyList);
        runtimeInfoModel.setUserIp(sdkContext.getMasterInfo().userIp);
        runtimeInfoModel.setUplinkServerList(sdkContext.getMasterInfo().uplinkServerList);
        runtimeInfoModel.setVersionCode(sdkContext.getVersion());
        runtimeInfoModel.setDevice(device);


        resModel.setRuntimeInfo(runtimeInfoModel);
        // The two addresses are passed on in the order this method received them.
        sdkContext.getRoomServer().responseCommandSendRuntimeInfo(resModel, from, to);
    }

    /**
     * 上报链路信息
     */
    private void requestLinkInfo(String from, String to) {
        // Reports uplink state from the recorder and context, plus downlink statistics for the
        // teacher's stream only.
        LPRoomDebugDataLinkInfoModel resModel = new LPRoomDebugDataLinkInfoModel();
        LPRoomDebugDataLinkInfoModel.LinkInfo linkInfo = new LPRoomDebugDataLinkInfoModel.LinkInfo();
        linkInfo.setAudioOn(getRecorder().isAudioAttached());
        linkInfo.setVideoOn(getRecorder().isVideoAttached());
        // Type of each downlink stream
        linkInfo.setLinkType(getPlayer().getLinkType());
        linkInfo.setPublishServer(sdkContext.getMediaInfo().publishServer);
        linkInfo.setUplinkServerList(sdkContext.getMasterInfo().uplinkServerList);
        linkInfo.setUserId(sdkContext.getRoomLoginModel().userId);
        linkInfo.setUserRole(sdkContext.getCurrentUser().getType());
        linkInfo.setUplinkStreamName(getRecorder().getStreamName());

        LPRoomDebugDataLinkInfoModel.StreamInfo streamInfo = new LPRoomDebugDataLinkInfoModel.StreamInfo();
        ConcurrentHashMap<Integer, LPAVMediaModel> chmUserStream = getPlayer().getChmUserStream();
        // With no downlink streams, an empty StreamInfo is still sent. With streams present, the
        // teacher's stream is looked up by the teacher user id parsed as an int, and if that
        // stream or the LivePlayer is missing, the method returns without sending any reply.
        if (chmUserStream != null && chmUserStream.size() > 0) {
            LPAVMediaModel lpAVMediaModel = chmUserStream.get(Integer.parseInt(getTeacherUser().getUserId()));
            if (lpAVMediaModel == null || getLivePlayer() == null) {
                return;
            }
            LivePlayerInfo playInfo = getLivePlayer().getStreamInfo(lpAVMediaModel.streamId);

            // Byte rates are converted to kilobits per second with integer division; for example,
            // 64000 bytes/s times 8 is 512000, and dividing by 1024 gives 500. The map values must
            // be Integer or Double as cast here, otherwise a ClassCastException is thrown.
            streamInfo.videoBytesPerSecond = (int) ((HashMap) playInfo.getPlayInfoObject().get("stream")).get("videoBytesPerSecond") * 8 / 1024;
            streamInfo.audioBytesPerSecond = (int) ((HashMap) playInfo.getPlayInfoObject().get("stream")).get("audioBytesPerSecond") * 8 / 1024;
            streamInfo.videoBufferLength = (double) ((HashMap) playInfo.getPlayInfoObject().get("stream")).get("videoBufferLength");
            streamInfo.audioBufferLength = (double) ((HashMap) playInfo.getPlayInfoObject().get("stream")).get("audioBufferLength");
            streamInfo.videoLossRate = (int) ((HashMap) playInfo.getPlayInfoObject().get("stream")).get("videoLossRate");
            streamInfo.bufferTimeMax = (double) ((HashMap) playInfo.getPlayInfoObject().get("stream")).get("bufferTimeMax");
            // connectStatus is read from the top-level play info map, not from the stream sub-map.
            streamInfo.connectStatus = (int) ((HashMap) playInfo.getPlayInfoObject()).get("connectStatus");

            // The transport label follows the stream's own userLinkType, and any value other than
            // TCP or UDP leaves it empty.
            switch (lpAVMediaModel.userLinkType) {
                case TCP:
                    streamInfo.tcpOrUdp = "TCP";
                    break;
                case UDP:
                    streamInfo.tcpOrUdp = "UDP";
                    break;
                default:
                    streamInfo.tcpOrUdp = "";
            }

        }
        linkInfo.buffer = streamInfo;

        resModel.setLinkInfo(linkInfo);

        sdkContext.getRoomServer().responseCommandSendLinkInfo(resModel, from, to);
    }

    public static long time = 0;

}
