/*
 * Connects room-server media signalling to local streams and turns player callbacks into quality
 * reports for the live room. start() builds five PublishSubjects. Three room-server feeds are
 * filtered to drop the current user's own messages and are fanned out into them. start() also
 * installs one listener on the AV manager that tracks teacher-stream lags, link switches and first
 * frames. After the teacher's first frame, a 5-second interval collects CPU, memory and stream
 * statistics into catonCount, which is flushed to the hubble manager every 60 seconds or on
 * stop(). stop() flushes pending reports, disposes every subscription and completes the subjects.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.tencent.trtc.TRTCStatistics;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResMediaUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSubscribeObject;
import com.zenberix.livecore.utils.LPTimeUtil;
import com.zenberix.livecore.wrapper.LPAVManager;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.LPRecorder;
import com.zenberix.livecore.wrapper.impl.trtc.LPTRTCPlayerImpl;
import com.zenberix.livecore.wrapper.listener.LPAVListener;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.livecore.wrapper.model.LPCatonCountModel;
import com.zenberix.livecore.wrapper.util.LPMediaUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class LPMediaViewModel extends LPBaseViewModel {
    /**
     * Receives remote users' publish messages from the main media feed, plus only the "chant"
     * messages from the common feed.
     */
    private PublishSubject<LPMediaModel> mediaPublishSubject;
    /**
     * Receives remote users' republish messages; it is fed only by the republish feed in start().
     */
    private PublishSubject<LPMediaModel> mediaRepublishSubject;
    /**
     * Sees every remote media message from all three feeds before it reaches the other subjects,
     * and also every fast video user.
     */
    private PublishSubject<LPMediaModel> mediaPublishPreSubject;
    /**
     * Carries only models passed to setFastVideoUser; it is exposed through
     * getObservableOfFastVideoUser as IMediaModel.
     */
    private PublishSubject<LPMediaModel> fastMediaPublishSubject;
    /**
     * Relays remote media-control messages, already moved to the main thread, to package-level
     * callers.
     */
    private PublishSubject<LPResRoomMediaControlModel> mediaControlModelPublishSubject;
    /**
     * Becomes true on the first rendered teacher frame and is never reset here. Until then, link
     * switches do not start a switch-gap measurement.
     */
    private boolean isFirstFrameCome;

    private Disposable subscriptionOfMediaPublish;
    private Disposable subscriptionOfCommonMediaPublish;
    private Disposable getSubscriptionOfMediaRepublish;
    private Disposable subscriptionOfMediaRemoteControl;
    private Disposable subscriptionOfUpLinkType;
    private LPAVManager avManager;
    /**
     * Time of the last teacher link switch after the first frame. The next teacher frame turns it
     * into a block duration and sets it back to null.
     */
    private Date playSwitchTime = null;
    /**
     * Cleared when a teacher link switch starts and set by each rendered teacher frame. The switch
     * timer reads it to decide whether to report a timeout.
     */
    private boolean isAVSwitchSuccess;
    private Disposable disposableOfLinkSwitchTimer; // 音视频切换通知

    private LPCatonCountModel catonCount = new LPCatonCountModel(); // 卡顿收集器
    private LPCatonCountModel catonStudentCount = new LPCatonCountModel(); // 学生专用上行收集器
    /**
     * Running sum of every lag value appended to catonCount since the last flush. It is reported
     * as one string and reset to 0 in onNewBlockEvent(String).
     */
    private int latencyDuration = 0;
    private Disposable subscriptionOfCatonCount;
    private int CATONINTERVAL = 5; // 卡顿上报间隔，单位秒
    /**
     * 60 / 5 = 12 ticks, so a flush happens on tick 12, 24, 36 and so on, that is about every 60
     * seconds after the timer starts.
     */
    private int CATONSUM = 60 / CATONINTERVAL; // 上报卡顿数据的时机
    //上一次的时间的索引
    private String blockIndex = LPTimeUtil.fromIndex(new Date());
    private Disposable subscriptionOfStudentUpLinkReport; // 学生专用
    /**
     * Starts at 0 and takes each value from onAVSpeechLevelReport. Callers observe it through
     * getObservableOfVolumeChange.
     */
    private LPSubscribeObject<Integer> observableOfVolume = new LPSubscribeObject<>(0);


    /**
     * Calls start() right away, so the subjects and subscriptions exist as soon as the view model
     * is built.
     */
    public LPMediaViewModel(LPSDKContext LPSDKContext) {
        super(LPSDKContext);
        start();
    }

    public Observable<Integer> getObservableOfVolumeChange() {
        return observableOfVolume.newObservableOfParameterChanged();
    }


    public PublishSubject<LPMediaModel> getMediaPublishSubject() {
        return mediaPublishSubject;
    }

    public PublishSubject<LPMediaModel> getMediaPublishPreSubject() {
        return mediaPublishPreSubject;
    }

    public PublishSubject<LPMediaModel> getMediaRepublishSubject() {
        return mediaRepublishSubject;
    }

    @Override
    public void start() {
        // The subjects are recreated on each start(). Observers holding subjects from an earlier
        // start() that stop() completed receive nothing more.
        mediaPublishSubject = PublishSubject.create();
        mediaPublishPreSubject = PublishSubject.create();
        mediaRepublishSubject = PublishSubject.create();
        fastMediaPublishSubject = PublishSubject.create();
        mediaControlModelPublishSubject = PublishSubject.create();
        avManager = getLPSDKContext().getAVManager();

        // Hands remote-control messages to the main thread before relaying them, so subscribers of
        // mediaControlModelPublishSubject run there.
        subscriptionOfMediaRemoteControl = getLPSDKContext().getRoomServer()
                .getObservableOfMediaRemoteControl()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomMediaControlModel>() {
                    @Override
                    public void call(LPResRoomMediaControlModel lpResRoomMediaControlModel) {
                        mediaControlModelPublishSubject.onNext(lpResRoomMediaControlModel);
                    }
                });

        // Main publish feed. Messages are filtered and fanned out on the io scheduler, and
        // mediaPublishPreSubject is fed before the buffered subscriber forwards to
        // mediaPublishSubject.
        subscriptionOfMediaPublish = getLPSDKContext().getRoomServer().getObservableOfMedia()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(new Predicate<LPMediaModel>() {
                    @Override
                    public boolean test(LPMediaModel lpMediaModel) throws Exception {
                        return !lpMediaModel.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId());
                    }
                })
                .doOnNext(new Consumer<LPMediaModel>() {
                    @Override
                    public void accept(LPMediaModel next) throws Exception {
                        // Runs for every remote message, before and regardless of the subscriber's
                        // own handling.
                        mediaPublishPreSubject.onNext(next);
                    }
                })
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel lpMediaModel) {
                        mediaPublishSubject.onNext(lpMediaModel);
                    }
                });

        // Common publish feed. Every remote message reaches mediaPublishPreSubject, but only
        // "chant" messages continue to mediaPublishSubject.
        subscriptionOfCommonMediaPublish = getLPSDKContext().getRoomServer().getObservableOfCommonMediaPublish()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(new Predicate<LPMediaModel>() {
                    @Override
                    public boolean test(LPMediaModel lpMediaModel) throws Exception {
                        return !lpMediaModel.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId());
                    }
                })
                .doOnNext(new Consumer<LPMediaModel>() {
                    @Override
                    public void accept(LPMediaModel next) throws Exception {
                        mediaPublishPreSubject.onNext(next);
                    }
                })
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel lpMediaModel) {
                        // A null type is checked first so that messages without a type are skipped
                        // instead of failing.
                        if (lpMediaModel.type != null && lpMediaModel.type.equals("chant")) {
                            mediaPublishSubject.onNext(lpMediaModel);
                        }
                    }
                });

        // RxJava's onBackpressureBuffer(1000) holds up to 1000 republish messages while downstream
        // lags; past that capacity the library signals an overflow error.
        getSubscriptionOfMediaRepublish = getLPSDKContext().getRoomServer().getObservableOfMediaRepublish()
                .onBackpressureBuffer(1000)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(new Predicate<LPMediaModel>() {
                    @Override
                    public boolean test(LPMediaModel lpMediaModel) throws Exception {
                        return !lpMediaModel.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId());
                    }
                })
                .doOnNext(new Consumer<LPMediaModel>() {
                    @Override
                    public void accept(LPMediaModel lpMediaModel) throws Exception {
                        mediaPublishPreSubject.onNext(lpMediaModel);
                    }
                })
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel lpMediaModel) {
                        mediaRepublishSubject.onNext(lpMediaModel);
                    }
                });

        // One listener serves all player callbacks. Lag, switch and frame handling share
        // catonCount, latencyDuration, blockIndex and playSwitchTime with the periodic caton
        // timer.
        avManager.setLPPlayerListener(new LPAVListener() {
            @Override
            public void onXStreamPlayLag(int blockType) {
                catonCount.latencyDuration.append(blockType).append(",");
                catonCount.latencyTs.append(System.currentTimeMillis()).append(",");
                latencyDuration = latencyDuration + blockType;
            }

            @Override
            public void onPlayLag(int userId, int blockType, int duration) {
                // 卡顿时候网络状态
                if (getLPSDKContext().getGlobalVM().isNetworkConnected()) {
                    LPAVMediaModel LPAVMediaModel = avManager.getPlayer().getChmUserStream().get(userId);
                    LPMediaModel LPMediaModelByListener = avManager.getPlayer().getChmUserMediaModel().get(userId);
                    // Both the stream map and the media-model map must hold this user. If either
                    // has no entry, the lag is not recorded at all.
                    if (LPAVMediaModel != null && LPMediaModelByListener != null) {
                        // The int user id is compared with the teacher's string id through
                        // String.valueOf, so only the teacher's stream lags are sent and counted.
                        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(String.valueOf(userId))) {// 只上报老师流的卡顿
                            getLPSDKContext().getHubbleManager().onBlockEvent(
                                    String.valueOf(blockType),
                                    String.valueOf(duration),
                                    new LPIpAddress(LPAVMediaModel.userIpAddr, LPAVMediaModel.userPort).getAll(),
                                    blockIndex,
                                    LPAVMediaModel.userLinkType,
                                    LPMediaModelByListener.getVideoCodec().getLPVideoCodec(),
                                    "0");
                            // Two lags of 300 and 500 leave latencyDuration as "300,500," and
                            // raise latencyDuration by 800.
                            catonCount.latencyDuration.append(duration).append(",");
                            catonCount.latencyTs.append(System.currentTimeMillis()).append(",");
                            latencyDuration = latencyDuration + duration;
                            getLPSDKContext().getRoomListener().onPlayLag(duration);
                        }
                    }
                }
            }

            @Override
            public void onPlaySwitch(int userId, LPConstants.LPLinkType linkType, LPConstants.LPMediaType mediaType, int switchCount) {
                // Switches for users without a stream entry are ignored entirely, so no timer
                // starts for them.
                if (avManager.getPlayer().getChmUserStream().get(userId) == null) {
                    return;
                }
                if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(String.valueOf(userId))) {
                    // Before the first frame, a switch only restarts the timer. Timing begins with
                    // the first switch after it, which keeps the initial connection out of the
                    // block data.
                    if (isFirstFrameCome) {
                        playSwitchTime = new Date();
                        //重新刷新上一次的信令切换时间用于hubble上报跳播的stepTime
                        blockIndex = LPTimeUtil.fromIndex(new Date());
                    }
                }

                // Each teacher switch marks the switch as pending and restarts the timeout timer.
                // A teacher frame rendered afterwards sets isAVSwitchSuccess and suppresses the
                // timeout.
                if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(String.valueOf(userId))) {
                    isAVSwitchSuccess = false;
                    startSwitchTimer();
                }
            }

            @Override
            public void onRenderVideoFrame(int userId) {
                if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(String.valueOf(userId))) {
                    // playSwitchTime is non-null only when a switch happened after the first
                    // frame, so this records the gap from that switch to the next rendered frame
                    // once.
                    if (playSwitchTime != null) {
                        LPAVMediaModel LPAVMediaModel = avManager.getPlayer().getChmUserStream().get(userId);
                        LPMediaModel LPMediaModel = avManager.getPlayer().getChmUserMediaModel().get(userId);
                        // Wall-clock milliseconds between the switch and this frame, for example a
                        // switch at T and a frame at T+1200 ms gives 1200.
                        int blockTime = (int) (new Date().getTime() - playSwitchTime.getTime());
                        catonCount.latencyDuration.append(blockTime).append(",");
                        catonCount.latencyTs.append(System.currentTimeMillis()).append(",");
                        latencyDuration = latencyDuration + blockTime;

                        // The block is counted locally even if the maps no longer hold the
                        // teacher; only the hubble event needs both models. The last argument is
                        // "0" for AV_SDK rooms and "1" for other engines.
                        if (LPAVMediaModel != null && LPMediaModel != null) {
                            getLPSDKContext().getHubbleManager().onBlockEvent("1",
                                    String.valueOf(blockTime),
                                    new LPIpAddress(LPAVMediaModel.userIpAddr, LPAVMediaModel.userPort).getAll(),
                                    blockIndex,
                                    LPAVMediaModel.userLinkType,
                                    LPMediaModel.getVideoCodec().getLPVideoCodec(),
                                    getLPSDKContext().getRoomInfo().roomEngineType == LPPlayerType.AV_SDK ? "0" : "1");
                        }
                        // Cleared so that later frames of the same stream are not counted as
                        // another switch gap.
                        playSwitchTime = null;
                    }
                    // Refreshed on every teacher frame, so block events reported later carry the
                    // index of the most recent frame or switch.
                    blockIndex = LPTimeUtil.fromIndex(new Date());
                    isAVSwitchSuccess = true;
                    // Runs once per view model: it records the step time, sends the first-frame
                    // event and starts the periodic caton report.
                    if (!isFirstFrameCome) {
                        isFirstFrameCome = true;
                        // Quick-info streaming and normal streaming write the timestamp under
                        // different stepMap keys.
                        if (getLPSDKContext().getStreamingFromQuickInfo()) {
                            LPHubbleManager.stepMap.put("step71", String.valueOf(System.currentTimeMillis()));
                        } else {
                            LPHubbleManager.stepMap.put("step61", String.valueOf(System.currentTimeMillis()));
                        }
                        // vc stays 0 and ls stays empty when there is no player; vc is read from
                        // the teacher's media model only in AV_SDK rooms.
                        int vc = 0;
                        String ls = "";
                        LPConstants.LPLinkType lpLinkType = null;
                        if (avManager.getPlayer() != null) {
                            lpLinkType = avManager.getPlayer().getLinkType();
                            ls = avManager.getPlayer().getReportInfo().ls;
                        }
                        if (getLPSDKContext().getRoomInfo().roomEngineType == LPPlayerType.AV_SDK) {
                            LPMediaModel LPMediaModel = null;
                            if (avManager.getPlayer() != null)
                                LPMediaModel = avManager.getPlayer().getChmUserMediaModel().get(userId);
                            if (LPMediaModel != null)
                                vc = LPMediaModel.getVideoCodec().getLPVideoCodec();
                        }
                        getLPSDKContext().getHubbleManager().onNewFirstFrameEvent(getLPSDKContext().getPlayIndex(), ls, lpLinkType, String.valueOf(vc));
                        // The launch queue key guards onFirstFrameEvent, so it fires only if
                        // "firstFrame" has not already been executed there.
                        if (!LaunchQueueExecuteProxy.getInstance().isExecuted("firstFrame")) {
                            LaunchQueueExecuteProxy.getInstance().execute("firstFrame");
                            getLPSDKContext().onFirstFrameEvent("61");
                        }
                        // The caton timer starts only after the teacher's first frame, so
                        // catonCount samples begin from actual playback.
                        startCatonReport();
                    }
                }
                // These two calls sit outside the teacher check and run for every rendered frame
                // of any user.
                getLPSDKContext().getRoomListener().FirstFrameCallBack();
                getLPSDKContext().notifyFirstFrame();
            }

            // Reports the connection result with link type always UDP. The ls value falls back to
            // an empty string when the manager, player or report info is null.
            @Override
            public void onConnectedReport(String reportCode) {
                //上报连接结果
                getLPSDKContext().getHubbleManager().onConnectedReport
                        (reportCode, (avManager != null && avManager.getPlayer() != null && avManager.getPlayer().getReportInfo() != null) ? avManager.getPlayer().getReportInfo().ls : "",
                                LPConstants.LPLinkType.UDP, getLPSDKContext().getPlayIndex());
            }

            @Override
            public void onXStreamPullReport(HashMap<String, String> pullMessage, String stepName) {
                //拉流状态上报
                getLPSDKContext().onXStreamPullReport(pullMessage, stepName);
            }

            @Override
            public void onNeedReJoinRoom() {
                // Turned into a room error that the caller must handle by rejoining; nothing here
                // reconnects.
                getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_AV_RE_TRY_FAILED, "网络连接中断..."));
            }

            @Override
            public void onAVSpeechLevelReport(int volume) {
                // Each level report updates the shared volume value that
                // getObservableOfVolumeChange exposes.
                observableOfVolume.setParameter(volume);
            }

            @Override
            public void onAudioRecordByteBuffer(ByteBuffer data) {
                if (getLPSDKContext() != null && getLPSDKContext().getRoomListener() != null) {
                    getLPSDKContext().getRoomListener().onAudioRecordByteBuffer(data);
                }
            }

            @Override
            public void onAudioRecordByteBuffer(ByteBuffer data, int sampleRate) {
                if (getLPSDKContext() != null && getLPSDKContext().getRoomListener() != null) {
                    getLPSDKContext().getRoomListener().onAudioRecordByteBuffer(data, sampleRate);
                }
            }

            @Override
            public void onStreamNetworkQuality(LPConstants.PlayerNetworkQuality status) {
                getLPSDKContext().getRoomListener().onLiveTeacherStreamQuality(status);
            }

            @Override
            public void onOpenAudioRecordFailed(boolean permission) {
                // With permission true the error goes to the main thread. Otherwise the audio is
                // detached and attached again as a retry, with no error raised.
                if (permission) {
                    Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_OPEN_AUDIO_RECORD_FAILED, "打开麦克风失败"));
                        }
                    });
                } else {
                    // Detach must run before attach so that the audio record is rebuilt from
                    // scratch.
                    avManager.getLivePlayer().detachAudio();
                    avManager.getLivePlayer().attachAudio();
                }
            }

            @Override
            public void onOpenCameraFailed(boolean permission) {
                // Only the permission case is reported; a camera failure without it is ignored
                // here.
                if (permission) {
                    Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_OPEN_AUDIO_CAMERA_FAILED, "打开摄像头失败"));
                        }
                    });
                }
            }

            @Override
            public void onAVPlayFailed(int errCode) {
                // Observable.just(0) on the main thread is used only to move the room listener's
                // onError call onto the main thread.
                Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MEDIA_PLAY_FAILED, "音视频播放失败"));
                    }
                });
            }

            @Override
            public void onAVConnectFailed(int errCode) {
                Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MEDIA_SERVER_CONNECT_FAILED, "音视频服务器连接错误"));
                    }
                });
            }
        });

    }

    /**
     * Starts a one-shot timeout for a link switch. The room listener gets Start immediately, and
     * gets Timeout if no teacher frame arrives within the delay.
     */
    private void startSwitchTimer() {
        // A timer from a previous switch is cancelled first, so only the latest switch can raise
        // Timeout.
        if (disposableOfLinkSwitchTimer != null) {
            if (!disposableOfLinkSwitchTimer.isDisposed()) {
                LPRxUtils.unSubscribe(disposableOfLinkSwitchTimer);
            }
        }
        getLPSDKContext().getRoomListener().onAVSwitchCallback(LPConstants.AVSwitchType.Start);
        // The delay is 7 + nextInt(4), that is 7 to 10 whole seconds. take(1) makes the interval
        // fire once after that delay.
        disposableOfLinkSwitchTimer = Observable.interval(7 + new Random().nextInt(4), TimeUnit.SECONDS).take(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // isAVSwitchSuccess is read when the timer fires. A teacher frame rendered at any
                // point before then suppresses the timeout.
                if (!isAVSwitchSuccess) {
                    getLPSDKContext().getRoomListener().onAVSwitchCallback(LPConstants.AVSwitchType.Timeout);
                }
            }
        });
    }

    /**
     * Package-level access to the relayed media-control messages, returned as a plain Observable.
     */
    Observable<LPResRoomMediaControlModel> getMediaControlModelPublishSubject() {
        return mediaControlModelPublishSubject;
    }

    /**
     * Flushes only while the caton timer is active: it disposes the timer and reports the elapsed
     * seconds since the last flush as the reason.
     */
    public void onNewBlockEvent() {
        if (subscriptionOfCatonCount != null && !subscriptionOfCatonCount.isDisposed()) {
            subscriptionOfCatonCount.dispose();
            // Integer division truncates, so 45,900 ms since curTime becomes the reason "45".
            onNewBlockEvent(String.valueOf((System.currentTimeMillis() - catonCount.curTime) / 1000));
        }
    }

    /**
     * Sends the collected caton samples and lag sum as one block event, then clears them and
     * restarts the measurement period.
     */
    private void onNewBlockEvent(String reason) {
        // Without a teacher nothing is sent or cleared, so samples keep collecting until a later
        // flush.
        if (getLPSDKContext().getTeacherUser() == null)
            return;
        // AV_SDK rooms report the player's link type and the teacher's video codec. Other engines
        // report UDP, codec 0 and "1" in place of "0".
        if (getLPSDKContext().getRoomInfo().roomEngineType == LPPlayerType.AV_SDK) {
            int teacherUid = Integer.parseInt(getLPSDKContext().getTeacherUser().userId);
            LPMediaModel LPMediaModel = avManager.getPlayer() == null ? null : avManager.getPlayer().getChmUserMediaModel().get(teacherUid);
            getLPSDKContext().getHubbleManager().onNewBlockEvent(catonCount,
                    String.valueOf(latencyDuration),
                    avManager.getPlayer() == null ? "" : avManager.getPlayer().getReportInfo().ls,
                    getLPSDKContext().getPlayIndex(),
                    avManager.getPlayer() == null ? null : avManager.getPlayer().getLinkType(),
                    LPMediaModel == null ? 0 : LPMediaModel.getVideoCodec().getLPVideoCodec(),
                    "0", reason);
        } else {
            getLPSDKContext().getHubbleManager().onNewBlockEvent(catonCount,
                    String.valueOf(latencyDuration),
                    avManager.getPlayer() == null ? "" : avManager.getPlayer().getReportInfo().ls,
                    getLPSDKContext().getPlayIndex(),
                    LPConstants.LPLinkType.UDP,
                    0,
                    "1", reason);
        }
        // Clearing after the send starts the next period from zero. curTime marks its start for
        // the elapsed-seconds reason in onNewBlockEvent().
        catonCount.clear();
        catonCount.curTime = System.currentTimeMillis();
        latencyDuration = 0;
    }


    /**
     * Sends the student uplink samples with link type UDP, codec 0 and "1", then empties the
     * collector. It runs even when no samples were gathered.
     */
    private void onStudentUpLinkReport() {
        getLPSDKContext().getHubbleManager().onStudentUpLinkReport(catonStudentCount,
                avManager.getPlayer() == null ? "" : avManager.getPlayer().getReportInfo().ls,
                getLPSDKContext().getPlayIndex(),
                LPConstants.LPLinkType.UDP,
                0,
                "1");

        catonStudentCount.clear();
    }

    /**
     * Each send method builds the model from the matching recorder and sends nothing when that
     * recorder is null.
     */
    public void sendMediaPublish() {
        LPMediaModel LPMediaModel = getRecorderMediaModel(avManager.getRecorder());
        if (LPMediaModel == null) return;
        getLPSDKContext().getRoomServer().requestMediaPublish(LPMediaModel);
    }

    /**
     * Uses the teamwork recorder and tags the request with the context's teamwork id.
     */
    public void sendTeamworkMediaPublish() {
        LPMediaModel LPMediaModel = getRecorderMediaModel(avManager.getTeamworkRecorder());
        if (LPMediaModel == null) return;
        getLPSDKContext().getRoomServer().requestTeamworkMediaPublish(LPMediaModel, getLPSDKContext().getTeamworkId());
    }

    public void sendStartTalkMediaPublish() {
        LPMediaModel LPMediaModel = getRecorderMediaModel(avManager.getRecorder());
        if (LPMediaModel == null) return;
        getLPSDKContext().getRoomServer().requestStartTalkMediaPublish(LPMediaModel);
    }

    public void sendMediaRePublish() {
        LPMediaModel LPMediaModel = getRecorderMediaModel(avManager.getRecorder());
        if (LPMediaModel == null) return;
        getLPSDKContext().getRoomServer().requestMediaRepublish(LPMediaModel);
    }

    /**
     * Builds a publish model from the current user and the recorder's state. It returns null only
     * when the recorder is null.
     */
    private LPMediaModel getRecorderMediaModel(LPRecorder recorder) {
        if (recorder == null)
            return null;
        LPMediaModel LPMediaModel = new LPMediaModel();
        LPResMediaUserModel media_user = new LPResMediaUserModel();
        media_user.userId = getLPSDKContext().getCurrentUser().userId;
        media_user.number = getLPSDKContext().getCurrentUser().number;
        media_user.type = getLPSDKContext().getCurrentUser().type;
        media_user.name = getLPSDKContext().getCurrentUser().name;
        media_user.avatar = getLPSDKContext().getCurrentUser().avatar;
        media_user.endType = getLPSDKContext().getCurrentUser().endType;
        media_user.status = getLPSDKContext().getCurrentUser().status;
        media_user.groupId = String.valueOf(getLPSDKContext().getCurrentUser().groupId);
        LPMediaModel.user = media_user;
        // publishIndex and link type come from the recorder, and the link type decides where
        // publishServer comes from below.
        LPMediaModel.publishIndex = recorder.getPublishIndex();
        LPMediaModel.link_type = recorder.getLinkType();
        // TCP uses the push host from the first entry of the master info's CDN domains with the
        // fixed media TCP port, and UDP uses the recorder's uplink server. Any other link type
        // leaves publishServer unset.
        if (LPMediaModel.link_type == LPConstants.LPLinkType.TCP) {
            // TODO 具体视业务后台返回数据修改
            LPMediaModel.publishServer = new LPIpAddress();
            LPMediaModel.publishServer.ipAddr = getLPSDKContext().getMasterInfo().cdnDomains.firstEntry().getValue().push;
            LPMediaModel.publishServer.port = LPMediaUtil.LP_MEDIA_TCP_PORT;
        } else if (LPMediaModel.link_type == LPConstants.LPLinkType.UDP) {
            LPMediaModel.publishServer = recorder.getUpLinkServer();
        }
        LPMediaModel.videoOn = recorder.isVideoAttached();
        // The codec is always sent as H.264, whatever the recorder uses.
        LPMediaModel.videoCodec = LPConstants.LPVideoCodec.VIDEO_CODECH264.getLPVideoCodec();
        LPMediaModel.audioOn = recorder.isAudioAttached();
        LPMediaModel.operationCode = recorder.getOperationCode();
        LPMediaModel.setVideoResolution(recorder.getResolution());
        // The operation code is read into the model and then reset to 0, so each code is sent with
        // one publish only and later publishes carry 0.
        recorder.changeOperationCode(0);
        return LPMediaModel;
    }

    public String getBlockIndex() {
        return blockIndex;
    }

    /**
     * Flushing runs first, while catonCount and the player are still available, and the subjects
     * are completed last.
     */
    @Override
    public void stop() {
        // Does nothing if the caton timer never started, for example when no teacher frame was
        // rendered.
        onNewBlockEvent();
        // 关闭学生上行埋点上报定时器
        closeStudentUpLinkReport();
        // Each disposable is released through LPRxUtils, which is also called for subscriptions
        // that may never have been assigned.
        LPRxUtils.unSubscribe(subscriptionOfUpLinkType);
        LPRxUtils.unSubscribe(subscriptionOfMediaPublish);
        LPRxUtils.unSubscribe(subscriptionOfCommonMediaPublish);
        LPRxUtils.unSubscribe(getSubscriptionOfMediaRepublish);
        LPRxUtils.unSubscribe(subscriptionOfMediaRemoteControl);
        LPRxUtils.unSubscribe(disposableOfLinkSwitchTimer);
        // Completing the subjects sends onComplete to current observers. A completed
        // PublishSubject ignores later onNext calls until start() creates new ones.
        mediaControlModelPublishSubject.onComplete();
        fastMediaPublishSubject.onComplete();
        mediaPublishSubject.onComplete();
        mediaPublishPreSubject.onComplete();
        mediaRepublishSubject.onComplete();
    }

    /**
     * The identity map only widens the element type to IMediaModel for callers.
     */
    public Observable<IMediaModel> getObservableOfFastVideoUser() {
        return fastMediaPublishSubject.map(media -> media);
    }

    /**
     * The pre-subject is fed first, so observers of both subjects see the user there before the
     * fast-user stream emits it.
     */
    public void setFastVideoUser(LPMediaModel LPMediaModel) {
        mediaPublishPreSubject.onNext(LPMediaModel);
        fastMediaPublishSubject.onNext(LPMediaModel);
    }

    public String getCPUUsage() {
        return getLPSDKContext().getCPUUsage();
    }

    public String getCPUUsageSys() {
        return getLPSDKContext().getCPUUsageSys();
    }

    public String getCPUUsageApp() {
        return getLPSDKContext().getCPUUsageApp();
    }

    public String getMemoryInfo() {
        return getLPSDKContext().getMemoryInfo();
    }

    //开启av卡顿上报
    public void startCatonReport() {
        // Any earlier caton timer is cancelled first, so calling this again restarts the
        // measurement period instead of running two timers.
        LPRxUtils.unSubscribe(subscriptionOfCatonCount);
        catonCount.curTime = System.currentTimeMillis();
        // Ticks at 0, 5, 10 s and so on, on the main thread; each tick appends one sample per
        // column for the room's engine type.
        subscriptionOfCatonCount = Observable.interval(0, CATONINTERVAL, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<Long>() {
            @Override
            public void call(Long n) {
                // Ticks are skipped while the context or room info is missing, so no samples are
                // recorded then.
                if (getLPSDKContext() == null || getLPSDKContext().getRoomInfo() == null)
                    return;
                if (getLPSDKContext().getRoomInfo().roomEngineType == LPPlayerType.AV_SDK) {
                    // streamId stays -1 when the manager or the teacher's stream entry is missing;
                    // the player's stream lookups below then use -1.
                    int streamId = -1;
                    try {
                        LPAVMediaModel LPAVMediaModel = null;
                        if (avManager != null) {
                            LPAVMediaModel = avManager.getPlayer().getChmUserStream().get(Integer.parseInt(getLPSDKContext().getTeacherUser().userId));
                        }
                        if (LPAVMediaModel != null) {
                            streamId = LPAVMediaModel.streamId;
                        }
                        // Tick 0 never flushes. Tick 12 flushes before appending its own sample,
                        // so each 60-second report holds ticks 0 to 11, then 12 to 23, and so on.
                        if (n != 0 && n % CATONSUM == 0) {
                            onNewBlockEvent("60");
                        }
                        catonCount.runTimeInfoTs.append(System.currentTimeMillis()).append(",");
                        catonCount.runTimeInfoCpu.append(getCPUUsage()).append(",");
                        catonCount.infoCpuUsedSys.append(getCPUUsageSys()).append(",");
                        catonCount.infoCpuUsedApp.append(getCPUUsageApp()).append(",");
                        catonCount.runTimeInfoMemory.append(getMemoryInfo()).append(",");
                        catonCount.runTimeInfoInitBuffer.append(avManager.getLivePlayer().getInitBuffer()).append(",");
                        catonCount.runTimeInfoFPS.append(getLPSDKContext().getAVManager().getLivePlayer().getFrameRate(streamId)).append(",");
                        // Loss and buffer values are read from the "stream" map of the stream's
                        // play info by key.
                        catonCount.runTimeInfoAudioPktlost.append(((HashMap) getLPSDKContext().getAVManager().getLivePlayer().getStreamInfo(streamId).getPlayInfoObject().get("stream")).get("audioLossRate")).append(",");
                        catonCount.runTimeInfoVideoPktlost.append(((HashMap) getLPSDKContext().getAVManager().getLivePlayer().getStreamInfo(streamId).getPlayInfoObject().get("stream")).get("videoLossRate")).append(",");
                        catonCount.runTimeInfoAudioBuffer.append(((HashMap) getLPSDKContext().getAVManager().getLivePlayer().getStreamInfo(streamId).getPlayInfoObject().get("stream")).get("audioBufferLength")).append(",");
                        catonCount.runTimeInfoVideoBuffer.append(((HashMap) getLPSDKContext().getAVManager().getLivePlayer().getStreamInfo(streamId).getPlayInfoObject().get("stream")).get("videoBufferLength")).append(",");
                    } catch (Exception e) {
                        // Any failure in a tick is printed and swallowed. Columns appended before
                        // the failing call keep their entry, and later ones miss that tick.
                        e.printStackTrace();
                    }
                } else if (getLPSDKContext().getRoomInfo().roomEngineType == LPPlayerType.XStream_SDK) {
                    try {
                        if (n != 0 && n % CATONSUM == 0) {
                            onNewBlockEvent("60");
                        }
                        catonCount.runTimeInfoTs.append(System.currentTimeMillis()).append(",");
                        catonCount.runTimeInfoCpu.append(getCPUUsage()).append(",");
                        catonCount.infoCpuUsedSys.append(getCPUUsageSys()).append(",");
                        catonCount.infoCpuUsedApp.append(getCPUUsageApp()).append(",");
                        catonCount.runTimeInfoMemory.append(getMemoryInfo()).append(",");
                        // XStream rooms take FPS, loss and buffer from the player's report info,
                        // and resolution, bitrate and delay from the teacher's video stream
                        // status.
                        catonCount.runTimeInfoFPS.append(avManager.getPlayer().getReportInfo().runtimeInfoFps).append(",");
                        catonCount.runTimeInfoAudioPktlost.append(avManager.getPlayer().getReportInfo().runtimeInfoAudiopktlost).append(",");
                        catonCount.runTimeInfoVideoPktlost.append(avManager.getPlayer().getReportInfo().runtimeInfoVideopktlost).append(",");
                        catonCount.runTimeInfoAudioBuffer.append(avManager.getPlayer().getReportInfo().runtimeInfoAudiobuffer).append(",");
                        catonCount.runTimeInfoVideoBuffer.append(avManager.getPlayer().getReportInfo().runtimeInfoVideobuffer).append(",");
                        // The teacher's video stream info is looked up once for each of the three
                        // fields.
                        catonCount.infoRes.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getTeacherUser().userId).resolution).append(",");
                        catonCount.infoBr.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getTeacherUser().userId).bytesPerSecond).append(",");
                        catonCount.infoDelay.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getTeacherUser().userId).delay).append(",");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (getLPSDKContext().getRoomInfo().roomEngineType == LPPlayerType.TRTC_SDK) {
                    try {
                        if (n != 0 && n % CATONSUM == 0) {
                            onNewBlockEvent("60");
                        }
                        catonCount.runTimeInfoTs.append(System.currentTimeMillis()).append(",");
                        catonCount.runTimeInfoCpu.append(getCPUUsage()).append(",");
                        catonCount.infoCpuUsedSys.append(getCPUUsageSys()).append(",");
                        catonCount.infoCpuUsedApp.append(getCPUUsageApp()).append(",");
                        catonCount.runTimeInfoMemory.append(getMemoryInfo()).append(",");

                        // TRTC rooms read the player's statistics and match the teacher by number,
                        // not by user id.
                        TRTCStatistics statistics = ((LPTRTCPlayerImpl) avManager.getPlayer()).getStatistics();
                        for (int i = 0; i < statistics.remoteArray.size(); i++) {
                            // If no remote entry matches, only the CPU and memory columns get an
                            // entry this tick; resolution is never appended for TRTC.
                            if (statistics.remoteArray.get(i).userId.equals(getLPSDKContext().getTeacherUser().number)) {
                                catonCount.runTimeInfoFPS.append(statistics.remoteArray.get(i).frameRate).append(",");
                                catonCount.runTimeInfoAudioPktlost.append(statistics.remoteArray.get(i).audioPacketLoss).append(",");
                                catonCount.runTimeInfoVideoPktlost.append(statistics.remoteArray.get(i).videoPacketLoss).append(",");
                                // Audio and video buffer columns both take the same
                                // jitterBufferDelay value.
                                catonCount.runTimeInfoAudioBuffer.append(statistics.remoteArray.get(i).jitterBufferDelay).append(",");
                                catonCount.runTimeInfoVideoBuffer.append(statistics.remoteArray.get(i).jitterBufferDelay).append(",");
                                catonCount.infoBr.append(statistics.remoteArray.get(i).videoBitrate).append(",");
                                catonCount.infoDelay.append(statistics.rtt).append(",");
                                // Stops at the first matching remote entry, so each tick adds at
                                // most one set of teacher stream values.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    //开启学生专用上行埋点上报
    public void startStudentUpLinkReport() {
        // A non-null subscription means the timer is already running. closeStudentUpLinkReport()
        // sets it back to null, which allows a restart.
        if (subscriptionOfStudentUpLinkReport != null) return; // 不能重复添加
        // Uses the same 5-second interval and 12-tick flush rule as the caton timer, but samples
        // the current user's own audio and video stream status.
        subscriptionOfStudentUpLinkReport = Observable.interval(0, CATONINTERVAL, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<Long>() {
            @Override
            public void call(Long n) {
                if (getLPSDKContext() == null) return;
                try {
                    // As in the caton timer, tick 0 never flushes and tick 12 sends ticks 0 to 11
                    // before appending its own sample.
                    if (n != 0 && n % CATONSUM == 0) {
                        onStudentUpLinkReport();
                    }
                    catonStudentCount.runTimeInfoTs.append(System.currentTimeMillis()).append(",");
                    catonStudentCount.runTimeInfoCpu.append(getCPUUsage()).append(",");
                    catonStudentCount.infoCpuUsedSys.append(getCPUUsageSys()).append(",");
                    catonStudentCount.infoCpuUsedApp.append(getCPUUsageApp()).append(",");
                    catonStudentCount.runTimeInfoMemory.append(getMemoryInfo()).append(",");
                    catonStudentCount.runTimeInfoFPS.append(avManager.getPlayer().getReportInfo().runtimeInfoFps).append(",");
                    // Audio loss comes from the user's audio stream info and video loss from the
                    // video stream info; both are looked up by the current user's id.
                    catonStudentCount.runTimeInfoAudioPktlost.append(avManager.getPlayer().getStreamStatus().getUserAudioXStreamInfo(getLPSDKContext().getCurrentUser().userId).lossRate).append(",");
                    catonStudentCount.runTimeInfoVideoPktlost.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getCurrentUser().userId).lossRate).append(",");
                    catonStudentCount.runTimeInfoAudioBuffer.append(avManager.getPlayer().getReportInfo().runtimeInfoAudiobuffer).append(",");
                    catonStudentCount.runTimeInfoVideoBuffer.append(avManager.getPlayer().getReportInfo().runtimeInfoVideobuffer).append(",");
                    catonStudentCount.infoRes.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getCurrentUser().userId).resolution).append(",");
                    catonStudentCount.infoBr.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getCurrentUser().userId).bytesPerSecond).append(",");
                    catonStudentCount.infoDelay.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getCurrentUser().userId).delay).append(",");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //关闭学生专用上行埋点上报
    public void closeStudentUpLinkReport() {
        // The final report is sent before the timer is disposed, so samples since the last
        // 60-second flush are not lost.
        onStudentUpLinkReport();
        LPRxUtils.unSubscribe(subscriptionOfStudentUpLinkReport);
        // Setting the field to null lets startStudentUpLinkReport() start a fresh timer later.
        subscriptionOfStudentUpLinkReport = null;
    }
}
