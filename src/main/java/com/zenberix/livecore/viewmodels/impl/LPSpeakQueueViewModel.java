/*
 * Keeps a local speak queue of room users whose audio or video is on, drives the player's audio
 * and close calls from it, and re-broadcasts room-server events to UI subscribers through its own
 * subjects. start() takes the player and wires every subscription. Media publish events update,
 * add or remove queue entries. Each active-user list replaces the queue outright, and a user-out
 * event drops the leaving user. Most subjects are created in start(), so those getters must be
 * called after it. destroy() completes the subjects, disposes the subscriptions and clears the
 * queue.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPMicrollActiveUserModel;
import com.zenberix.livecore.models.LPSpeakInviteModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IMediaControlModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteAllModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomStageListModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the speak-queue view model: local queue state plus pass-through streams for microll,
 * mute and stage events, with request methods that go straight to the room server.
 */
public class LPSpeakQueueViewModel extends LPBaseViewModel implements SpeakQueueVM {

    /**
     * Taken from the AV manager in start() and set to null in destroy(); the media publish handler
     * ignores events while it is null.
     */
    private LPPlayer player;

    // PublishSubject
    private PublishSubject<IMediaModel> publishSubjectMediaNew;
    /**
     * Unlike the subjects assigned in subscribeObservers, the MediaNew, MediaChange and MediaClose
     * subjects are created only by their getters, so every emit checks for null and events are
     * dropped until someone has asked for the observable.
     */
    private PublishSubject<IMediaModel> publishSubjectMediaChange;
    /**
     * Receives each media publish model through doAfterNext, so its subscribers see it only after
     * the speak queue has been updated for that model.
     */
    private PublishSubject<IMediaModel> publishSubjectOfMediaPublish;
    private PublishSubject<IMediaModel> publishSubjectMediaClose;
    /**
     * Carries the full user list of each active-user response, including users whose audio and
     * video are both off.
     */
    private PublishSubject<List<IMediaModel>> publishSubjectOfActiveUser;
    private PublishSubject<LPResRoomMicrollApplyModel> publishSubjectOfMicrollApplyRes;
    private PublishSubject<LPResRoomMicrollPickModel> publishSubjectOfMicrollPick;
    private PublishSubject<LPResRoomMicrollOrderUpdate> publishSubjectOfMicrollOrderUpdate;
    private PublishSubject<LPResRoomMicrollPickModel> publishSubjectOfMicrollPickNotice;
    /**
     * Carries the same list as publishSubjectOfActiveUser, together with the rolling type and
     * microll id of that response.
     */
    private PublishSubject<LPMicrollActiveUserModel> publishSubjectOfMicRollType;
    private PublishSubject<LPResMuteCacheModel> publishSubjectOfMuteCache;
    private PublishSubject<LPResMuteAllModel> publishSubjectOfMuteAll;
    private PublishSubject<LPResMuteUserModel> publishSubjectOfMuteUser;
    private PublishSubject<LPResRoomStageListModel> publishSubjectOfStageCache;
    private PublishSubject<LPResRoomStageListModel> publishSubjectOfStageChange;
    /**
     * The injected media view model is used only to feed its pre-publish subject; the other media
     * streams are read through getLPSDKContext().getMediaVM().
     */
    private LPMediaViewModel mediaViewModel;

    // Subscriptions
    private Disposable mediaPublishSubscription;
    private Disposable mediaRepublishSubscription;
    private Disposable subscriptionOfReconnect;
    private Disposable subscriptionOfUserOut;
    private Disposable subscriptionOfSpeakApplyRes;
    private Disposable subscriptionOfActiveUser;
    private Disposable subscriptionOfMicrollApplyRes;
    private Disposable subscriptionOfMicrollOderUpdate;
    private Disposable subscriptionOfMicrollPick;
    private Disposable subScriptionMicrollPickNotice;
    private Disposable subscriptionOfMuteCache;
    private Disposable subscriptionOfMuteAll;
    private Disposable subscriptionOfMuteUser;
    private Disposable subscriptionOfStageCache;
    private Disposable subscriptionOfStageChange;
    private Disposable subscriptionOfSpeakApply;

    /**
     * Shared by every handler and read on the main thread; wherever an entry is removed inside a
     * for-each loop, the loop returns at once, so the iterator never advances after the list has
     * changed.
     */
    private List<LPResRoomActiveUserModel> speakQueueList;
    /**
     * Exposed only as a copy by getApplyList; the user-out handler removes the leaving user from
     * it.
     */
    private List<LPUserModel> applyList;
    /**
     * Last active-user response, stored by the second doOnNext and read by the final subscriber of
     * the same chain for rollingType and microllId, so it must be set before that subscriber runs.
     */
    private LPResRoomActiveUserListModel activeUserListModel;


    /**
     * Wraps both lists in synchronized lists; nothing is subscribed until start() is called.
     */
    public LPSpeakQueueViewModel(LPSDKContext LPSDKContext, LPMediaViewModel mediaViewModel) {
        super(LPSDKContext);
        this.mediaViewModel = mediaViewModel;
        this.speakQueueList = Collections.synchronizedList(new ArrayList<>());
        this.applyList = Collections.synchronizedList(new ArrayList<>());
    }

    @Override
    public void start() {
        // The player must be assigned before the subscriptions exist, because their handlers call
        // it as soon as events arrive.
        player = getLPSDKContext().getAVManager().getPlayer();
        subscribeObservers();
    }

    /**
     * Creates the subjects first, because the handlers below emit into them and the getters return
     * them; a second call replaces the subjects, so anyone subscribed to the old ones stops
     * getting events.
     */
    private void subscribeObservers() {
        publishSubjectOfActiveUser = PublishSubject.create();
        publishSubjectOfMicrollApplyRes = PublishSubject.create();
        publishSubjectOfMicrollPick = PublishSubject.create();
        publishSubjectOfMicRollType = PublishSubject.create();
        publishSubjectOfMicrollPickNotice = PublishSubject.create();
        publishSubjectOfMicrollOrderUpdate = PublishSubject.create();
        publishSubjectOfMediaPublish = PublishSubject.create();
        publishSubjectOfMuteCache = PublishSubject.create();
        publishSubjectOfMuteAll = PublishSubject.create();
        publishSubjectOfMuteUser = PublishSubject.create();
        publishSubjectOfStageCache = PublishSubject.create();
        publishSubjectOfStageChange = PublishSubject.create();


        // MediaViewModel Publish Observable Subscribe
        mediaPublishSubscription = getLPSDKContext().getMediaVM().getMediaPublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterNext(mediaModel -> publishSubjectOfMediaPublish.onNext(mediaModel))
                .subscribe(new Consumer<LPMediaModel>() {
                    // observeOn moves handling to the main thread; this consumer runs first and
                    // doAfterNext then forwards the same model to publishSubjectOfMediaPublish.
                    @Override
                    public void accept(LPMediaModel mediaModel) {
                        // Before start() or after destroy() the queue is left untouched, but
                        // doAfterNext still forwards the model.
                        if (player == null) {
                            return;
                        }

                        // Any publish from a teacher also stores that user as the context's
                        // teacher, and this happens before the queue is searched.
                        if(mediaModel.user.type == LPConstants.LPUserType.Teacher){
                            LPFileLog.d(LPSpeakQueueViewModel.class,"media publishset teacher user" );
                            getLPSDKContext().setTeacherUser(mediaModel.user);
                        }
                        // The JSON strings are built only for the log lines.
                        String media = String.valueOf(LPJsonUtils.toJsonObject(mediaModel));
                        LPFileLog.d(LPSpeakQueueViewModel.class,"media publish"+media );
                        for (LPResRoomActiveUserModel activeUserModel : speakQueueList) {
                            String activeUserJsonModel = String.valueOf(LPJsonUtils.toJsonObject(activeUserModel));
                            LPFileLog.d(LPSpeakQueueViewModel.class, "media publishspeakQueueList" + activeUserJsonModel);

                            // Matches by user equality; the first match decides the outcome and
                            // the method returns, so the user is never also added as new below.
                            if (activeUserModel.getUser().equals(mediaModel.getUser())) {
                                String userId = activeUserModel.getUser().getUserId();
                                // While video is playing: both off closes playback, removes the
                                // entry and emits close; video off with audio on closes, updates,
                                // emits change and then restarts audio only; otherwise the model
                                // is simply updated. For example, videoOn=false and audioOn=true
                                // takes the second path, leaving the user audio-only.
                                if (player.isVideoPlaying(userId)) {
                                    if (!mediaModel.videoOn && !mediaModel.audioOn) {
                                        player.playAVClose(mediaModel.getUser().getUserId());
                                        // Removal inside the for-each is safe only because the
                                        // method returns before the loop runs again.
                                        speakQueueList.remove(activeUserModel);
                                        if (publishSubjectMediaClose != null) {
                                            publishSubjectMediaClose.onNext(mediaModel);
                                        }
                                    } else if (!mediaModel.videoOn) {
                                        player.playAVClose(activeUserModel.getUser().getUserId());
                                        activeUserModel.setMedia(mediaModel);
                                        if (publishSubjectMediaChange != null) {
                                            publishSubjectMediaChange.onNext(activeUserModel);
                                        }
                                        player.playAudio(activeUserModel.getUser().getUserId());
                                    } else {
                                        activeUserModel.setMedia(mediaModel);
                                        if (publishSubjectMediaChange != null) {
                                            publishSubjectMediaChange.onNext(activeUserModel);
                                        }
                                    }
                                } else {
                                    // With no video playing: audio off and video on only updates
                                    // the entry and emits change, with no player call; both off
                                    // closes playback, removes the entry and emits close.
                                    if (!mediaModel.audioOn) {
                                        if (mediaModel.videoOn) {
                                            activeUserModel.setMedia(mediaModel);
                                            if (publishSubjectMediaChange != null) {
                                                publishSubjectMediaChange.onNext(activeUserModel);
                                            }
                                        } else {
                                            player.playAVClose(mediaModel.getUser().getUserId());
                                            speakQueueList.remove(activeUserModel);
                                            if (publishSubjectMediaClose != null) {
                                                publishSubjectMediaClose.onNext(mediaModel);
                                            }
                                        }
                                    } else {
                                        // audioOn is read before setMedia overwrites it, so
                                        // playAudio runs only when audio changes from off to on;
                                        // an entry whose audio was already on is just updated.
                                        if (!activeUserModel.audioOn) {
                                            activeUserModel.setMedia(mediaModel);
                                            player.playAudio(activeUserModel.getUser().getUserId());
                                            if (publishSubjectMediaChange != null) {
                                                publishSubjectMediaChange.onNext(activeUserModel);
                                            }
                                        } else {
                                            activeUserModel.setMedia(mediaModel);
                                            if (publishSubjectMediaChange != null) {
                                                publishSubjectMediaChange.onNext(activeUserModel);
                                            }
                                        }
                                    }
                                }
                                // Ends handling for a matched user, so the add-new branch below
                                // applies only to users not yet in the queue.
                                return;
                            }
                        }
                        if (mediaModel.audioOn || mediaModel.videoOn) {// 如果音视频都关闭，则不回调

                            // A new entry is added before any notification. Only audio is started
                            // here; no video playback is started for the new user.
                            speakQueueList.add(new LPResRoomActiveUserModel(mediaModel));
                            if (mediaModel.audioOn) {
                                player.playAudio(mediaModel.getUser().getUserId());
                            }
                            if (publishSubjectMediaNew != null) {
                                publishSubjectMediaNew.onNext(mediaModel);
                            }
                            // When the publisher is the stored teacher and video is on, the
                            // "mediaPublish" launch step runs once per proxy instance. The
                            // active-user handler shares this key, so whichever path first sees
                            // teacher video records the step.
                            if(getLPSDKContext().getTeacherUser() != null && mediaModel.getUser() != null
                                    && mediaModel.getUser().getUserId().equals(getLPSDKContext().getTeacherUser().getUserId())){
                                if(mediaModel.isVideoOn()){
                                    if(!LaunchQueueExecuteProxy.getInstance().isExecuted("mediaPublish")){
                                        LaunchQueueExecuteProxy.getInstance().execute("mediaPublish");
                                        getLPSDKContext().onFirstFrameEvent("51");
                                        // The timestamp is stored under "step51" in the shared
                                        // step map before onStepEvent is called, and the teacher
                                        // flag is cleared at the same moment.
                                        LPHubbleManager.stepMap.put("step51",String.valueOf(System.currentTimeMillis()));
                                        getLPSDKContext().onStepEvent();
                                        LPHubbleManager.isHaveTeacher = false;
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // With RxJava, once an exception from the consumer reaches this error
                        // handler, the subscription has ended and later media publish events are
                        // no longer processed.
                        throwable.printStackTrace();
                    }
                });

        // MediaViewModel Republish Observable Subscribe
        mediaRepublishSubscription = getLPSDKContext().getMediaVM().getMediaRepublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel mediaModel) {
                        // A republish only refreshes a matching entry and emits change; it never
                        // adds a user and makes no player calls.
                        for (LPResRoomActiveUserModel activeUserModel : speakQueueList) {
                            if (activeUserModel.getUser().equals(mediaModel.getUser())) {
                                // with the XStream engine, an unchanged publish index needs no update
                                if(getLPSDKContext().getNativeInfo().roomInfo.roomEngineType == LPPlayerType.XStream_SDK && activeUserModel.publishIndex == mediaModel.publishIndex ){
                                    return;
                                }
                                activeUserModel.setMedia(mediaModel);
                                if (publishSubjectMediaChange != null) {
                                    publishSubjectMediaChange.onNext(activeUserModel);
                                }
                                return;
                            }
                        }
                    }
                });

        // GlobalViewModel OnUserOut
        subscriptionOfUserOut = getLPSDKContext().getGlobalVM().getPublishSubjectUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomUserOutModel>() {
                    @Override
                    public void call(LPResRoomUserOutModel lpResRoomUserOutModel) {
                        // check if in applyQueue
                        Iterator<LPUserModel> applyIterator = applyList.iterator();
                        while (applyIterator.hasNext()) {
                            if (applyIterator.next().getUser().getUserId().equals(lpResRoomUserOutModel.getSenderUserId())) {
                                applyIterator.remove();
                                return;
                            }
                        }

                        // check if in activeUsers
                        for (LPResRoomActiveUserModel activeUserModel : speakQueueList) {
                            // Compares the userId field directly with the sender id; the first
                            // match is closed, removed and reported as closed.
                            if (activeUserModel.getUser().userId.equals(lpResRoomUserOutModel.getSenderUserId())) {
                                // Playback is closed only while a player exists, but the entry is
                                // removed and the close event emitted either way.
                                if(player!=null)
                                player.playAVClose(activeUserModel.getUser().userId);
                                speakQueueList.remove(activeUserModel);
                                if (publishSubjectMediaClose != null) {
                                    publishSubjectMediaClose.onNext(activeUserModel);
                                }
                                return;
                            }
                        }
                    }
                });

        // RoomServer ActiveUser List
        subscriptionOfActiveUser = getLPSDKContext().getRoomServer()
                .getObservableOfUserActive()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<LPResRoomActiveUserListModel>() {
                    @Override
                    public void accept(LPResRoomActiveUserListModel lpResRoomActiveUserListModel) throws Exception {
                        // The first doOnNext pushes every listed user's media into the media view
                        // model's pre-publish subject before the queue is rebuilt, and marks the
                        // "activeUser" launch step once.
                        for(LPResRoomActiveUserModel userModel : lpResRoomActiveUserListModel.user_list){
                            mediaViewModel.getMediaPublishPreSubject().onNext(userModel.getMediaModel());
                        }
                        if(!LaunchQueueExecuteProxy.getInstance().isExecuted("activeUser")){
                            LaunchQueueExecuteProxy.getInstance().execute("activeUser");
                            getLPSDKContext().onFirstFrameEvent("41");
                        }
                    }
                })
                .doOnNext(new Consumer<LPResRoomActiveUserListModel>() {
                    @Override
                    public void accept(LPResRoomActiveUserListModel activeUserListModel) {
                        // Stored for the final subscriber, which runs later for this same
                        // emission.
                        LPSpeakQueueViewModel.this.activeUserListModel = activeUserListModel;
                        // Every current entry is closed on the player and the queue cleared, so
                        // each response replaces the queue instead of merging into it; the player
                        // is not null-checked here.
                        for (LPResRoomActiveUserModel activeUserModel : speakQueueList) {
                            player.playAVClose(activeUserModel.getUserId());
                        }
                        speakQueueList.clear();

                        for (LPResRoomActiveUserModel activeUserModel : activeUserListModel.user_list) {
                            // A listed teacher is stored in the context, and if its video is on
                            // the shared "mediaPublish" step runs once; no step timestamp is
                            // recorded on this path.
                            if(activeUserModel.getType() == LPConstants.LPUserType.Teacher){
                                getLPSDKContext().setTeacherUser(activeUserModel);
                                if(activeUserModel.isVideoOn()){
                                    if(!LaunchQueueExecuteProxy.getInstance().isExecuted("mediaPublish")){
                                        LaunchQueueExecuteProxy.getInstance().execute("mediaPublish");
                                        getLPSDKContext().onFirstFrameEvent("51");
                                    }
                                }
                            }
                            // Only audio-only users get playAudio here. A user with audio and
                            // video on is queued without a player call, and one with both off is
                            // skipped, so a list of three users (audio only, both on, both off)
                            // queues two and plays audio for one.
                            if ((activeUserModel.audioOn && !activeUserModel.videoOn) && player != null) {
                                player.playAudio(activeUserModel.getUserId());
                            }
                            if (!activeUserModel.audioOn && !activeUserModel.videoOn) {
                                continue;
                            }
                            speakQueueList.add(activeUserModel);
                        }

                    }
                })
                .map(new Function<LPResRoomActiveUserListModel, List<IMediaModel>>() {
                    // Builds the emitted list from the whole response, so subscribers also get
                    // users whose audio and video are both off, unlike speakQueueList.
                    @Override
                    public List<IMediaModel> apply(LPResRoomActiveUserListModel lpResRoomActiveUserListModel) {
                        List<IMediaModel> mediaModels = new ArrayList<>();
                        mediaModels.addAll(lpResRoomActiveUserListModel.user_list);
                        return mediaModels;
                    }
                })
                .subscribeWith(new LPErrorPrintSubscriber<List<IMediaModel>>() {
                    @Override
                    public void call(List<IMediaModel> mediaModels) {
                        // Emits the active-user list first and then the microll model, whose
                        // rolling fields come from the response stored by the earlier doOnNext.
                        publishSubjectOfActiveUser.onNext(mediaModels);
                        LPMicrollActiveUserModel microllActiveUserModel = new LPMicrollActiveUserModel();
                        microllActiveUserModel.mediaModels = mediaModels;
                        microllActiveUserModel.rollingType = activeUserListModel.rollingType;
                        microllActiveUserModel.microllId = activeUserListModel.microllId;
                        publishSubjectOfMicRollType.onNext(microllActiveUserModel);

                    }
                });

        // microll apply result
        subscriptionOfMicrollApplyRes = getLPSDKContext().getRoomServer().getObservableOfMicrollApplyRes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollApplyModel>() {
                    // The microll apply, order, pick and pick-notice streams are forwarded
                    // unchanged and delivered on the main thread; subscribers must take them after
                    // start(), since start() replaces these subjects.
                    @Override
                    public void call(LPResRoomMicrollApplyModel lpResRoomMicrollApplyModel) {
                        publishSubjectOfMicrollApplyRes.onNext(lpResRoomMicrollApplyModel);
                    }
                });

        // microll order update
        subscriptionOfMicrollOderUpdate = getLPSDKContext().getRoomServer().getObservableOfMicrollOrderUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollOrderUpdate>() {
                    @Override
                    public void call(LPResRoomMicrollOrderUpdate lpResRoomMicrollOrderUpdate) {
                        publishSubjectOfMicrollOrderUpdate.onNext(lpResRoomMicrollOrderUpdate);
                    }
                });

        // microll pick
        subscriptionOfMicrollPick = getLPSDKContext().getRoomServer().getObservableOfMicrollPick()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollPickModel>() {
                    @Override
                    public void call(LPResRoomMicrollPickModel lpResRoomMicrollPickModel) {
                        publishSubjectOfMicrollPick.onNext(lpResRoomMicrollPickModel);
                    }
                });

        // microll pick notice
        subScriptionMicrollPickNotice = getLPSDKContext().getRoomServer().getObservableOfMicrollPickNotice()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollPickModel>() {
                    @Override
                    public void call(LPResRoomMicrollPickModel lpResRoomMicrollPickModel) {
                        publishSubjectOfMicrollPickNotice.onNext(lpResRoomMicrollPickModel);
                    }
                });

        //重连login后请求activeUsers列表
        subscriptionOfReconnect = getLPSDKContext().getReLoginPublishSubject()
                .subscribeWith(new LPErrorPrintSubscriber<Integer>() {
                    // After a re-login, a fresh active-user request is sent; its response arrives
                    // through the active-user subscription, which rebuilds the queue. This
                    // subscription has no observeOn, so the request is made on whatever thread
                    // emits.
                    @Override
                    public void call(Integer integer) {
                        requestActiveUsers();
                    }
                });
        //通知开关麦的结果
        subscriptionOfMuteCache = getLPSDKContext().getRoomServer().getObservableOfMuteCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResMuteCacheModel -> {
                    // The mute and stage streams are forwarded unchanged on the main thread; these
                    // subscriptions pass no error handler.
                    publishSubjectOfMuteCache.onNext(lpResMuteCacheModel);
                });

        subscriptionOfMuteAll = getLPSDKContext().getRoomServer().getObservableOfMuteAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResMuteAllModel -> {
                    publishSubjectOfMuteAll.onNext(lpResMuteAllModel);
                });

        subscriptionOfMuteUser = getLPSDKContext().getRoomServer().getObservableOfMuteUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResMuteUserModel -> {
                    publishSubjectOfMuteUser.onNext(lpResMuteUserModel);
                });

        subscriptionOfStageCache = getLPSDKContext().getRoomServer().getObservableOfUserStage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResRoomStageListModel -> {
                    publishSubjectOfStageCache.onNext(lpResRoomStageListModel);
                });

        subscriptionOfStageChange = getLPSDKContext().getRoomServer().getObservableOfUserStageChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResRoomStageListModel -> {
                    publishSubjectOfStageChange.onNext(lpResRoomStageListModel);
                });
    }

    /**
     * Completes the outward subjects before disposing the upstream subscriptions, so UI
     * subscribers receive onComplete. The lazily created MediaNew, MediaChange and MediaClose
     * subjects are not completed here.
     */
    private void unSubscribeObservers() {
        if (publishSubjectOfActiveUser != null) {
            publishSubjectOfActiveUser.onComplete();
        }
        if (publishSubjectOfMicrollApplyRes != null) {
            publishSubjectOfMicrollApplyRes.onComplete();
        }
        if (publishSubjectOfMicrollOrderUpdate != null) {
            publishSubjectOfMicrollOrderUpdate.onComplete();
        }
        if (publishSubjectOfMicrollPick != null) {
            publishSubjectOfMicrollPick.onComplete();
        }
        if (publishSubjectOfMicRollType != null) {
            publishSubjectOfMicRollType.onComplete();
        }
        if (publishSubjectOfMicrollPickNotice != null) {
            publishSubjectOfMicrollPickNotice.onComplete();
        }
        if (publishSubjectOfMuteCache != null) {
            publishSubjectOfMuteCache.onComplete();
        }
        if (publishSubjectOfMuteAll != null) {
            publishSubjectOfMuteAll.onComplete();
        }
        if (publishSubjectOfMuteUser != null) {
            publishSubjectOfMuteUser.onComplete();
        }
        if (publishSubjectOfStageCache != null) {
            publishSubjectOfStageCache.onComplete();
        }
        if (publishSubjectOfStageChange != null) {
            publishSubjectOfStageChange.onComplete();
        }
        // Called without a null check, so this path requires start() to have run first.
        publishSubjectOfMediaPublish.onComplete();

        LPRxUtils.unSubscribe(subScriptionMicrollPickNotice);
        LPRxUtils.unSubscribe(subscriptionOfActiveUser);
        LPRxUtils.unSubscribe(mediaPublishSubscription);
        LPRxUtils.unSubscribe(subscriptionOfUserOut);
        LPRxUtils.unSubscribe(mediaRepublishSubscription);
        LPRxUtils.unSubscribe(subscriptionOfReconnect);
        LPRxUtils.unSubscribe(subscriptionOfSpeakApply);
        LPRxUtils.unSubscribe(subscriptionOfSpeakApplyRes);
        LPRxUtils.unSubscribe(subscriptionOfMicrollApplyRes);
        LPRxUtils.unSubscribe(subscriptionOfMicrollOderUpdate);
        LPRxUtils.unSubscribe(subscriptionOfMicrollPick);
        LPRxUtils.unSubscribe(subscriptionOfMuteCache);
        LPRxUtils.unSubscribe(subscriptionOfMuteAll);
        LPRxUtils.unSubscribe(subscriptionOfMuteUser);
        LPRxUtils.unSubscribe(subscriptionOfStageCache);
        LPRxUtils.unSubscribe(subscriptionOfStageChange);
    }

    @Override
    public void destroy() {
        // Completed subjects emit nothing more; only a new start() would create new ones.
        unSubscribeObservers();

        speakQueueList.clear();
        // With the player cleared, a late media publish event would return early without touching
        // the queue.
        player = null;
    }

    @Override
    public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
        // The subject exists only after start(); calling this earlier dereferences null.
        return publishSubjectOfActiveUser.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<LPMicrollActiveUserModel> getObservableOfMicrollType() {
        return publishSubjectOfMicRollType.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void requestActiveUsers() {
        // The request returns nothing here; its response reaches the active-user subscription,
        // which replaces the queue and emits to getObservableOfActiveUsers.
        getLPSDKContext().getRoomServer().requestUserActive();
    }

    @Override
    public void requestStageList() {
        getLPSDKContext().getRoomServer().requestStageUserList();
    }

    @Override
    public void requestMuteUser(String userId, String muteState) {
        getLPSDKContext().getRoomServer().requestAudioMuteCache(userId, muteState);
    }

    @Override
    public void requestMicrollApply(int microllType) {
        // The apply is always sent on behalf of the current user; results arrive through
        // getObservableOfMicrollApply.
        getLPSDKContext().getRoomServer().requestStuMicrollApply(getLPSDKContext().getCurrentUser(), microllType);
    }

    @Override
    public void requestMicrollPick(int microllId, int status) {
        getLPSDKContext().getRoomServer().requestStuMicrollPick(getLPSDKContext().getCurrentUser(), microllId, status);
    }

    @Override
    public void requestMicrollApplyCancel() {
        getLPSDKContext().getRoomServer().requestStuMicrollApplyCancel(getLPSDKContext().getCurrentUser());

    }

    @Override
    public void closeOtherSpeak(String userId) {
        // Only users present in the speak queue can be targeted; for anyone else this returns
        // without sending. The request asks for audio and video off with speak_state 1, and the
        // local queue is not changed here.
        LPResRoomMediaControlModel remoteAVControlModel = new LPResRoomMediaControlModel();
        LPResRoomActiveUserModel activeUserModel = getUserFromSpeakQueue(userId);
        if (activeUserModel == null) {
            return;
        }
        remoteAVControlModel.user = activeUserModel.getUser();
        remoteAVControlModel.audio_on = false;
        remoteAVControlModel.video_on = false;
        remoteAVControlModel.speak_state = 1;
        getLPSDKContext().getRoomServer().requestMediaRemoteControlTrigger(remoteAVControlModel);
    }

    /**
     * Lazily created and not completed by destroy(); subscribe before media events occur, since
     * emits made while this subject is null are dropped.
     */
    @Override
    public Observable<IMediaModel> getObservableOfMediaNew() {
        if (publishSubjectMediaNew == null) {
            publishSubjectMediaNew = PublishSubject.create();
        }
        return publishSubjectMediaNew;
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaChange() {
        if (publishSubjectMediaChange == null) {
            publishSubjectMediaChange = PublishSubject.create();
        }
        return publishSubjectMediaChange;
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaClose() {
        if (publishSubjectMediaClose == null) {
            publishSubjectMediaClose = PublishSubject.create();
        }
        return publishSubjectMediaClose;
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaPublish() {
        // Returns null before start(), since this subject is created only in subscribeObservers.
        return publishSubjectOfMediaPublish;
    }

    @Override
    public Observable<IMediaControlModel> getObservableOfMediaControl() {
        // Without a recorder this stream is empty and completes at once; otherwise the media VM's
        // control models are mapped unchanged onto the interface type.
        if (getLPSDKContext().getAVManager().getRecorder() == null) {
            return Observable.empty();
        }
        return getLPSDKContext().getMediaVM().getMediaControlModelPublishSubject()
                .map(new Function<LPResRoomMediaControlModel, IMediaControlModel>() {
                    @Override
                    public IMediaControlModel apply(LPResRoomMediaControlModel lpResRoomAVControlModel) {
                        return lpResRoomAVControlModel;
                    }
                });
    }

    @Override
    public Observable<LPResRoomMicrollApplyModel> getObservableOfMicrollApply() {
        // The subject is created here if missing, but start() assigns a new subject
        // unconditionally, so subscribers that obtained it before start() receive nothing.
        if (publishSubjectOfMicrollApplyRes == null) {
            publishSubjectOfMicrollApplyRes = PublishSubject.create();
        }
        return publishSubjectOfMicrollApplyRes;
    }

    @Override
    public Observable<LPResRoomMicrollOrderUpdate> getObservableOfMicrollOrderUpdate() {
        if (publishSubjectOfMicrollOrderUpdate == null) {
            publishSubjectOfMicrollOrderUpdate = PublishSubject.create();
        }
        return publishSubjectOfMicrollOrderUpdate;
    }

    @Override
    public Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPick() {
        if (publishSubjectOfMicrollPick == null) {
            publishSubjectOfMicrollPick = PublishSubject.create();
        }
        return publishSubjectOfMicrollPick;
    }

    @Override
    public Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPickNotice() {
        if (publishSubjectOfMicrollPickNotice == null) {
            publishSubjectOfMicrollPickNotice = PublishSubject.create();
        }
        return publishSubjectOfMicrollPickNotice;
    }

    /**
     * Linear search by user id that returns the first match, or null when the user is not queued
     * or the queue is empty.
     */
    private LPResRoomActiveUserModel getUserFromSpeakQueue(String targetUserId) {
        LPResRoomActiveUserModel targetActiveUserModel = null;
        for (LPResRoomActiveUserModel activeUserModel : speakQueueList) {
            if (activeUserModel.getUser().getUserId().equals(targetUserId)) {
                targetActiveUserModel = activeUserModel;
                break;
            }
        }
        return targetActiveUserModel;
    }

    @Override
    public List<IMediaModel> getSpeakQueueList() {
        // Returns a snapshot copy, so the caller can iterate it freely; the entries themselves are
        // the same objects the handlers update.
        return new ArrayList<>(speakQueueList);
    }

    /**
     * Appends as given, with no duplicate check, no audio or video check and no player call, so a
     * later publish for this user updates this entry.
     */
    public void addFastVideoUser(LPResRoomActiveUserModel userModel){
        speakQueueList.add(userModel);
    }

    @Override
    public List<IUserModel> getApplyList() {
        // Returns a copy, so callers cannot change the apply list through it.
        return new ArrayList<>(applyList);
    }

    @Override
    public Observable<LPResMuteCacheModel> getObservableOfMuteCache() {
        // The mute and stage getters return the subjects created in start(), or null before it.
        return publishSubjectOfMuteCache;
    }

    @Override
    public Observable<LPResMuteAllModel> getObservableOfMuteAll() {
        return publishSubjectOfMuteAll;
    }

    @Override
    public Observable<LPResMuteUserModel> getObservableOfMuteUser() {
        return publishSubjectOfMuteUser;
    }

    @Override
    public Observable<LPResRoomStageListModel> getObservableOfStageCache() {
        return publishSubjectOfStageCache;
    }

    @Override
    public Observable<LPResRoomStageListModel> getObservableOfStageChange() {
        return publishSubjectOfStageChange;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStartTalkOperation() {
        // The start-talk, speak-invite and invite-response calls go straight to the global view
        // model and use none of this class's state.
        return getLPSDKContext().getGlobalVM().getObserableOfStartTalkOperation();
    }

    @Override
    public void sendSpeakInvite(int allow) {
        getLPSDKContext().getGlobalVM().sendSpeakInviteRes(allow);
    }

    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectOfSpeakInvite();
    }
}
