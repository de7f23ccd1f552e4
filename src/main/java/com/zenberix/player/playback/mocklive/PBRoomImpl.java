/*
 * Replays a recorded class. A queue of load tasks fills a PBRoomData, and the bound BJPlayerView
 * then drives an SAEngine that replays the room's signals into the SDK context and view models.
 * Each constructor builds its own task list: a room by id, a partner login, or local video plus
 * signal files. enterRoom runs that list in order and reports each step; on completion it hands
 * the data to the player view and subscribes to media and presenter events. Player callbacks reach
 * the engine and then the OnPlayerListener, while many live-only members return null, false, zero
 * or do nothing.
 */
package com.zenberix.player.playback.mocklive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.baijiahulian.common.cache.disk.DiskCacheV2;
import com.baijiahulian.common.networkv2.HttpException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.context.OnLiveRoomListener;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.listener.OnDetectResultCallBack;
import com.zenberix.livecore.listener.OnPhoneRollCallListener;
import com.zenberix.livecore.manager.LPNotificationManager;
import com.zenberix.livecore.models.LPCheckRecordStatusModel;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPKVModel;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPPresenterChangeModel;
import com.zenberix.livecore.models.LPSpeakInviteModel;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.models.imodels.IForbidChatModel;
import com.zenberix.livecore.models.imodels.IFreeCallResultModel;
import com.zenberix.livecore.models.imodels.IGiftModel;
import com.zenberix.livecore.models.imodels.ILoginConflictModel;
import com.zenberix.livecore.models.imodels.IUserInModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.responsedebug.LPResRoomDebugModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserInModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.zenberix.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.livecore.viewmodels.ChatVM;
import com.zenberix.livecore.viewmodels.DocListVM;
import com.zenberix.livecore.viewmodels.OnlineUserVM;
import com.zenberix.livecore.viewmodels.PPTVM;
import com.zenberix.livecore.viewmodels.QuizVM;
import com.zenberix.livecore.viewmodels.ShapeVM;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;
import com.zenberix.livecore.viewmodels.SurveyVM;
import com.zenberix.livecore.viewmodels.impl.LPChatViewModel;
import com.zenberix.livecore.viewmodels.impl.LPDocListViewModel;
import com.zenberix.livecore.viewmodels.impl.LPOnlineUsersViewModel;
import com.zenberix.livecore.viewmodels.impl.LPPPTViewModel;
import com.zenberix.livecore.viewmodels.impl.LPShapeViewModel;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPRecorder;
import com.zenberix.player.BJFileLog;
import com.zenberix.player.BJPlayerView;
import com.zenberix.player.OnPlayerViewListener;
import com.zenberix.player.bean.CloudMarkPointModel;
import com.zenberix.player.bean.SectionItem;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.mediaplayer.IMediaPlayer;
import com.zenberix.player.playback.PBRoom;
import com.zenberix.player.playback.bean.ExpressionBean;
import com.zenberix.player.playback.bean.PBRoomData;
import com.zenberix.player.playback.dataloader.ChatSegmentDownloadTask;
import com.zenberix.player.playback.dataloader.FakeUnzipSignalTask;
import com.zenberix.player.playback.dataloader.OnEnterPBRoomMessageListener;
import com.zenberix.player.playback.dataloader.PBDataLoader;
import com.zenberix.player.playback.dataloader.PrepareSignalTask;
import com.zenberix.player.playback.dataloader.UnzipSignalTask;
import com.zenberix.player.playback.util.PBUtils;
import com.zenberix.sae.SAEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

public class PBRoomImpl implements OnLiveRoomListener, OnPlayerViewListener, PBRoom {
    /**
     * Tag used by enterRoomReturnMessage when it writes progress lines to BJFileLog.
     */
    private final String TAG = PBRoomImpl.class.getSimpleName();

    /**
     * Set true only by the two constructors built from local files. At launch end it picks
     * setVideoPath over setVideoItem, and it makes buildExpressions point emoji at local files.
     */
    private boolean isOffline = false;

    private LPConstants.LPDeployType mDeployType = LPConstants.LPDeployType.Product;
    private BJPlayerView mPlayerView;
    private PBRoomData mRoomData;
    /**
     * Left null by the two offline constructors, whose queues hold no task that downloads.
     */
    private PBDataLoader mDataLoader;
    /**
     * Disk cache that holds room-info JSON under the key pb_ plus the room id. It stays null if
     * DiskCacheV2.create throws, since the IOException is only printed.
     */
    private DiskCacheV2 mCacheManager;

    /**
     * Maps each user id to the videoOn flag of that user's latest media event. onMediaPublish
     * fills it before its presenter filter, so flags are known for users who only later become
     * presenter; onPresenterChange reads it.
     */
    private Map<String, Boolean> presenterChangeMap;
    /**
     * Empty until a presenter-change event arrives. While it is empty, onMediaPublish accepts
     * media events from teachers instead.
     */
    private String curPresenterId = "";

    /**
     * Created only inside getObservableOfVideoStatus, and both the media and presenter subscribers
     * call onNext on it. That getter must therefore have run before either stream emits.
     */
    private PublishSubject<Boolean> publishSubjectOfVideoStatus;


    private ChatVM mChatVM;
    private DocListVM mDocListVM;
    private LPSDKContext mLPSDKContext;
    private OnlineUserVM mOnlineUsersViewModel;
    private OnLiveRoomListener mOnLiveRoomListener;
    private OnPlayerListener mOnPlayerListener;
    private OnEnterPBRoomMessageListener mOnEnterPBRoomListener;
    private SAEngine mSAEngine;

    /**
     * Room id that the online launch path passes to the player view; the offline constructors
     * never set it.
     */
    private long _roomId;

    /**
     * Tasks that enterRoom queues in this order. Later tasks read mRoomData, or the previous
     * task's result, which earlier tasks produce, so the order each constructor sets is required.
     */
    private LPSDKTaskQueue.TaskItem<PBRoomData>[] taskItems;


    /**
     * Online playback of a room by id and partner id. The room-info task gets isOffline false, so
     * it always asks the loader and never reads the disk cache first. mOnEnterPBRoomListener is
     * never assigned here, so PrepareSignalTask receives null and progress goes only to the file
     * log.
     */
    public PBRoomImpl(Context mContext, final long roomId, long partnerId, String partnerDomain,
                      LPConstants.LPDeployType deployType) {
        this.mDeployType = deployType;
        this._roomId = roomId;
        isOffline = false;
        mSAEngine = new SAEngine();

        mLPSDKContext = new PBSDKContextImpl(mContext, deployType, mSAEngine);
        mLPSDKContext.setLiveRoomListener(this);

        mDataLoader = new PBDataLoader(partnerDomain);
        mDataLoader.setUaString(PBUtils.getUAString(mContext));

        presenterChangeMap = new ConcurrentHashMap<>();

        try {
            // Cache folder wenzaizhibo/ under the app cache dir, with the same version and size
            // arguments in every constructor.
            mCacheManager = DiskCacheV2.create(
                    new File(mContext.getCacheDir(), "wenzaizhibo/"),
                    20171028,
                    51200L);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Room info runs first and sets mRoomData. Emoji load follows, then the signal, chat-file
        // and segment downloads that read mRoomData.signal. Last comes PrepareSignalTask, given
        // cacheDir/wenzaizhibo/ as a path string ending in a separator.
        taskItems = new LPSDKTaskQueue.TaskItem[]{
                new RoomInfoTask(roomId, partnerId, deployType.getType(), false),//信息
                new EmojiLoadTask(deployType.getType(), String.valueOf(roomId)),//表情弹药加载
                new SignalDownloadTask(),
                new ChatFileDownloadTask(),
                new SegmentsDownloadTask(),
                new PrepareSignalTask(mSAEngine, mContext
                        .getCacheDir()
                        + File.separator + "wenzaizhibo"
                        + File.separator, roomId, mOnEnterPBRoomListener),//准备
        };
    }


    /**
     * Online playback from a base URL with no partner id; RoomInfoTask gets -1 as its
     * partnerRoomId.
     */
    public PBRoomImpl(Context mContext, final long roomId, String baseUrl, LPConstants.LPDeployType deployType, OnEnterPBRoomMessageListener onEnterPBRoomListener) {
        this.mDeployType = deployType;
        isOffline = false;
        this._roomId = roomId;
        mSAEngine = new SAEngine();

        mLPSDKContext = new PBSDKContextImpl(mContext, deployType, mSAEngine);
        mLPSDKContext.setLiveRoomListener(this);

        mDataLoader = new PBDataLoader(baseUrl);
        mDataLoader.setUaString(PBUtils.getUAString(mContext));
        // Assigned before taskItems is built, because PrepareSignalTask takes the field's value
        // when it is constructed below.
        this.mOnEnterPBRoomListener = onEnterPBRoomListener;

        presenterChangeMap = new ConcurrentHashMap<>();

        try {
            mCacheManager = DiskCacheV2.create(
                    new File(mContext.getCacheDir(), "wenzaizhibo/"),
                    20171028,
                    51200L);

        } catch (IOException e) {
            e.printStackTrace();
        }

        taskItems = new LPSDKTaskQueue.TaskItem[]{
                new RoomInfoTask(roomId, -1, deployType.getType(), false),//信息
                new EmojiLoadTask(deployType.getType(), String.valueOf(roomId)),//表情弹药加载
                new SignalDownloadTask(),
                new ChatFileDownloadTask(),
                new SegmentsDownloadTask(),
                new PrepareSignalTask(mSAEngine, mContext
                        .getCacheDir()
                        + File.separator + "wenzaizhibo"
                        + File.separator, roomId, mOnEnterPBRoomListener),//准备
        };
    }

    //合作方信息
    public PBRoomImpl(Context mContext, final long roomId, String baseUrl, final String userNumber, final String nickname, final String password
            , String token, String partnerId, LPConstants.LPDeployType deployType, OnEnterPBRoomMessageListener onEnterPBRoomListener) {
        // Partner-login variant: the set-up matches the base-URL constructor, but
        // PartnerRoomInfoTask takes RoomInfoTask's place. It carries the user number, nickname,
        // password, token and partner id.
        this.mDeployType = deployType;
        isOffline = false;
        mSAEngine = new SAEngine();
        this._roomId = roomId;

        mLPSDKContext = new PBSDKContextImpl(mContext, deployType, mSAEngine);
        mLPSDKContext.setLiveRoomListener(this);

        mDataLoader = new PBDataLoader(baseUrl);
        mDataLoader.setUaString(PBUtils.getUAString(mContext));
        // Set before the task array so PrepareSignalTask receives this listener, not null.
        this.mOnEnterPBRoomListener = onEnterPBRoomListener;

        presenterChangeMap = new ConcurrentHashMap<>();

        try {
            mCacheManager = DiskCacheV2.create(
                    new File(mContext.getCacheDir(), "wenzaizhibo/"),
                    20171028,
                    51200L);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Same order as the other online constructors; only the first task differs.
        taskItems = new LPSDKTaskQueue.TaskItem[]{
                new PartnerRoomInfoTask(roomId, baseUrl, userNumber, nickname, password, token, partnerId, false, deployType.getType()),//信息
                new EmojiLoadTask(deployType.getType(), String.valueOf(roomId)),//表情弹药加载
                new SignalDownloadTask(),
                new ChatFileDownloadTask(),
                new SegmentsDownloadTask(),
                new PrepareSignalTask(mSAEngine, mContext
                        .getCacheDir()
                        + File.separator + "wenzaizhibo"
                        + File.separator, roomId, mOnEnterPBRoomListener),//准备
        };
    }


    /**
     * Offline playback from a signal zip and a local video file. No data loader is created, and
     * UnzipSignalTask extracts into cacheDir/wenzaizhibo/playback/, the folder quitRoom deletes.
     * Neither _roomId nor mOnEnterPBRoomListener is set, and the offline launch path does not read
     * _roomId.
     */
    public PBRoomImpl(Context mContext, final long roomId, LPConstants.LPDeployType deployType,
                      File videoFile, File signalZipFile) {
        this.mDeployType = deployType;
        isOffline = true;
        mSAEngine = new SAEngine();

        mLPSDKContext = new PBSDKContextImpl(mContext, deployType, mSAEngine);
        mLPSDKContext.setLiveRoomListener(this);

        presenterChangeMap = new ConcurrentHashMap<>();

        try {
            mCacheManager = DiskCacheV2.create(
                    new File(mContext.getCacheDir(), "wenzaizhibo/"),
                    20171028,
                    51200L);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // OfflineVideoTask must come last, because it reads PrepareSignalTask's result as its
        // PBRoomData.
        taskItems = new LPSDKTaskQueue.TaskItem[]{
                new UnzipSignalTask(signalZipFile, new File(mContext.getCacheDir(), "wenzaizhibo/playback/")),
                new PrepareSignalTask(mSAEngine, mContext
                        .getCacheDir()
                        + File.separator + "wenzaizhibo"
                        + File.separator, roomId, mOnEnterPBRoomListener),
                new OfflineVideoTask(videoFile),
        };
    }

    /**
     * Offline playback from a signal file path that needs no extraction. FakeUnzipSignalTask,
     * given that path, opens the queue instead of UnzipSignalTask; the other two tasks match the
     * zip variant.
     */
    public PBRoomImpl(final Context mContext, final long roomId, LPConstants.LPDeployType deployType,
                      File videoFile, String signalFilePath
    ) {
        this.mDeployType = deployType;
        isOffline = true;
        mSAEngine = new SAEngine();

        mLPSDKContext = new PBSDKContextImpl(mContext, deployType, mSAEngine);
        mLPSDKContext.setLiveRoomListener(this);

        presenterChangeMap = new ConcurrentHashMap<>();

        try {
            mCacheManager = DiskCacheV2.create(
                    new File(mContext.getCacheDir(), "wenzaizhibo/"),
                    20171028,
                    51200L);

        } catch (IOException e) {
            e.printStackTrace();
        }

        taskItems = new LPSDKTaskQueue.TaskItem[]{
                new FakeUnzipSignalTask(signalFilePath),
                new PrepareSignalTask(mSAEngine, mContext
                        .getCacheDir()
                        + File.separator + "wenzaizhibo"
                        + File.separator, roomId, mOnEnterPBRoomListener),
                new OfflineVideoTask(videoFile),
        };
    }

    @Override
    public void enterRoom(final LPLaunchListener listener) {
        // Builds a new queue on each call but adds the same task objects held in taskItems.
        // LaunchQueueListener turns each finished task into a step or error callback on the given
        // listener.
        LPSDKTaskQueue tasks = new LPSDKTaskQueue(new LaunchQueueListener(listener));
        for (LPSDKTaskQueue.TaskItem<PBRoomData> taskItem : taskItems) {
            tasks.addTaskItem(taskItem);
        }
        tasks.start();
    }


    @Override
    public void bindPlayerView(BJPlayerView playerView) {

        // A null view is ignored, and any view bound earlier stays bound.
        if (playerView != null) {

            mPlayerView = playerView;
            // partner id and environment handed to the player for each deploy type
            int a = 2;
            long b = 53864840;
            // Product keeps a = 2 and the default b. Beta changes only a, to 1. Test sets a to 0
            // and replaces b. A deploy type with no case here keeps the Product values.
            switch (mDeployType) {
                case Product:
                    break;
                case Beta:
                    a = 1;
                    break;
                case Test:
                    b = 37151240;
                    a = 0;
                    break;
            }
            mPlayerView.initPartner(b, a);
            // Registers this room for the view's callbacks, so the view's play, pause, seek, speed
            // and position events drive mSAEngine.
            mPlayerView.setOnPlayerViewListener(this);
        }


    }

    @Override
    public void play() {
        // Starts only the signal engine, not the player view; onPlay starts the engine again
        // whenever the view itself begins playing.
        mSAEngine.start();
    }

    @Override
    public void pause() {
        mSAEngine.pause();
    }

    @Override
    public boolean isPlaying() {
        // Reports the player view's state, not the engine's, and false when no view is bound.
        return mPlayerView == null ? false : mPlayerView.isPlaying();
    }

    @Override
    public void seekTo(int toSec) {
        // Moves only the signal engine; onSeekComplete calls this with the player's position after
        // a seek made on the view.
        mSAEngine.seekTo(toSec);

    }

    @Override
    public void speedUp(float speedUp) {
        mSAEngine.speedUp(speedUp);
    }

    @Override
    public String getAudioUrl() {
        // Null until a room-info task or OfflineVideoTask has set mRoomData.
        return this.mRoomData == null ? null : this.mRoomData.audioUrl;
    }

    @Override
    public String getVideoUrl() {
        return this.mPlayerView == null ? null : this.mPlayerView.getVideoPath();
    }


    @Override
    public String getPackageSignalFile() {
        // Null when the room data or its packageSignal is missing.
        return this.mRoomData != null && this.mRoomData.packageSignal != null ? this.mRoomData.packageSignal.packageUrl : null;
    }

    @Override
    public void setOnPlayerListener(OnPlayerListener listener) {
        this.mOnPlayerListener = listener;
    }

    @Override
    public Observable<Boolean> getObservableOfVideoStatus() {
        // The subject is made on the first call and shared by later ones. Each call wraps it in a
        // new throttleLast view that emits only the last value of each 500 ms window. Example:
        // true at 100 ms and false at 300 ms yield a single false when the window ends.
        if (publishSubjectOfVideoStatus == null) {
            publishSubjectOfVideoStatus = PublishSubject.create();
        }
        return publishSubjectOfVideoStatus.throttleLast(500, TimeUnit.MILLISECONDS);
    }

    @Override
    public HashMap<String, String> getExpressionFiles() {
        // Null before room data is loaded.
        return mRoomData != null ? mRoomData.expressionFiles : null;
    }

    /**
     * Merges first-publish and republish media events into one stream. Each sender's camera flag
     * is recorded before the filter, so the flag is ready if that user later becomes presenter.
     */
    private void onMediaPublish() {

        mLPSDKContext.getRoomServer().getObservableOfMedia()
                .mergeWith(mLPSDKContext.getRoomServer().getObservableOfMediaRepublish()).toObservable()
                .map(new Function<LPMediaModel, LPMediaModel>() {
                    @Override
                    public LPMediaModel apply(LPMediaModel lpMediaModel) {
                        presenterChangeMap.put(lpMediaModel.getUser().getUserId(), lpMediaModel.videoOn);
                        return lpMediaModel;
                    }
                })
                .filter(new Predicate<LPMediaModel>() {
                    @Override
                    public boolean test(final LPMediaModel lpMediaModel) {
                        // Passes an event when no presenter is known and the sender is a teacher,
                        // or when the sender is the current presenter. Example: with
                        // curPresenterId empty, a teacher event passes; once curPresenterId is u2,
                        // a teacher event from u1 is dropped while u2's passes.
                        return (TextUtils.isEmpty(curPresenterId)
                                && lpMediaModel.getUser().getType() == LPConstants.LPUserType.Teacher)
                                ? true : curPresenterId.equals(lpMediaModel.getUser().getUserId()) ? true : false;

                    }
                })
                .throttleLast(200, java.util.concurrent.TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LPErrorPrintSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel lpMediaModel) {
                        publishVideoStatus(lpMediaModel);
                    }

                    // Pushes the camera flag to the video-status subject, which must already
                    // exist.
                    public void publishVideoStatus(LPMediaModel model) {
                        publishSubjectOfVideoStatus.onNext(model.videoOn);
                    }
                });
    }

    /**
     * Tracks presenter changes and republishes the new presenter's last known camera flag from
     * presenterChangeMap. A presenter with no recorded media event is filtered out, and nothing is
     * published for it.
     */
    private void onPresenterChange() {

        mLPSDKContext.getRoomServer().getObservableOfPresenterChange()
                .map(new Function<LPPresenterChangeModel, LPPresenterChangeModel>() {
                    @Override
                    public LPPresenterChangeModel apply(LPPresenterChangeModel lpPresenterChangeModel) {
                        // Stored before the filter, so onMediaPublish follows the new presenter
                        // even when this event is dropped here.
                        curPresenterId = lpPresenterChangeModel.presenterId;
                        return lpPresenterChangeModel;
                    }
                })
                .filter(new Predicate<LPPresenterChangeModel>() {
                    @Override
                    public boolean test(LPPresenterChangeModel lpPresenterChangeModel) {
                        return presenterChangeMap.containsKey(curPresenterId);
                    }
                })
                .throttleLast(200, java.util.concurrent.TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LPErrorPrintSubscriber<LPPresenterChangeModel>() {
                    @Override
                    public void call(LPPresenterChangeModel lpPresenterChangeModel) {
                        publishPresenterStatus(lpPresenterChangeModel);
                    }

                    public void publishPresenterStatus(LPPresenterChangeModel model) {
                        // Reads the presenter id carried by the delivered event, which passed the
                        // filter and so has a recorded state.
                        publishSubjectOfVideoStatus.onNext(presenterChangeMap.get(model.presenterId));
                    }
                });

    }

    @Override
    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        // This listener receives the SDK context errors that onError(LPError) forwards.
        this.mOnLiveRoomListener = listener;
    }

    @Override
    public LPRecorder getRecorder() {
        // Playback has no recorder and no live player; both getters throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public LPPlayer getPlayer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IUserModel getCurrentUser() {
        return mLPSDKContext.getCurrentUser();
    }

    @Override
    public IUserModel getTeacherUser() {
        return mLPSDKContext.getTeacherUser();
    }

    @Override
    public IUserModel getPresenterUser() {
        // Returns null; the presenter is tracked only inside the presenter-change stream.
        return null;
    }

    @Override
    public SpeakQueueVM getSpeakQueueVM() {
        // Null, and getOnlineUserVM passes that null on to the online-users view model.
        return null;
    }

    @Override
    public ChatVM getChatVM() {
        // Created on first use and destroyed by quitRoom. EmojiLoadTask and the launch listener
        // also call this to set expressions, so either may create it.
        if (mChatVM == null) {
            mChatVM = new LPChatViewModel(mLPSDKContext);
        }
        return mChatVM;
    }

    @Override
    public DocListVM getDocListVM() {
        // Single shared instance that every new PPT and shape view model receives.
        if (mDocListVM == null) {
            mDocListVM = new LPDocListViewModel(mLPSDKContext);
        }
        return mDocListVM;
    }

    @Override
    public OnlineUserVM getOnlineUserVM() {
        if (mOnlineUsersViewModel == null) {
            mOnlineUsersViewModel = new LPOnlineUsersViewModel(mLPSDKContext, mLPSDKContext.getGlobalVM(), getSpeakQueueVM());
        }
        return mOnlineUsersViewModel;
    }

    @Override
    public LPNotificationManager getNotificationManager() {
        return mLPSDKContext.getNotificationManager();
    }

    @Override
    public PPTVM newPPTVM(PPTVM.LPPPTFragmentInterface fragmentInterface) {
        // Each call builds a new PPT view model over the shared DocListVM.
        return new LPPPTViewModel(fragmentInterface, this.mLPSDKContext, getDocListVM());
    }

    @Override
    public ShapeVM newShapeVM(final ShapeVM.LPShapeReceiverListener receiverListener) {
        return new LPShapeViewModel(mLPSDKContext, getDocListVM(), receiverListener);
    }

    @Override
    public int getAutoStartCloudRecordStatus() {
        return 0;
    }

    @Override
    public SurveyVM getSurveyVM() {
        return null;
    }

    @Override
    public QuizVM getQuizVM() {
        return null;
    }

    @Override
    public void quitRoom() {
        try {
            // Removes the folder that UnzipSignalTask fills; any failure during deletion is
            // swallowed.
            deleteRecursively(new File(mLPSDKContext.getContext().getCacheDir(), "wenzaizhibo/playback/"));
        } catch (Exception e) {

        }
        // Only view models that were created are destroyed, followed by the SDK context, the
        // engine and the player view. Of these fields, only mPlayerView is reset to null.
        if (mChatVM != null) {
            mChatVM.destroy();
        }
        if (mDocListVM != null) {
            mDocListVM.destroy();
        }
        if (mOnlineUsersViewModel != null) {
            mOnlineUsersViewModel.destroy();
        }
        if (mLPSDKContext != null) {
            mLPSDKContext.onDestroy();
        }
        if (mSAEngine != null) {
            mSAEngine.destroy();
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete removes only empty
     * directories. listFiles returns null for a plain file or a missing path, so those go straight
     * to delete, and delete results are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    @Override
    public boolean isLiveRoom() {
        return false;
    }

    @Override
    public void sendGift(float giftId, int number) {

    }

    @Override
    public Observable<IGiftModel> getObservableOfGift() {

        // Passes the room server's gift events through unchanged, each model returned as its
        // IGiftModel interface.
        return mLPSDKContext.getRoomServer().getObservableOfGiftReceive().map(new Function<LPResRoomGiftReceiveModel, IGiftModel>() {
            @Override
            public IGiftModel apply(LPResRoomGiftReceiveModel lpGiftModel) {
                return toGiftModel(lpGiftModel);
            }

            public IGiftModel toGiftModel(LPResRoomGiftReceiveModel giftModel) {
                return giftModel;
            }
        });
    }

    @Override
    public Observable<IFreeCallResultModel> requestFreeCall() {
        // Sends no request: it returns the room server's call-service stream, with each code-only
        // model returned as the result interface.
        return mLPSDKContext.getRoomServer().getObservableOfCallService().map(new Function<LPResRoomCodeOnlyModel, IFreeCallResultModel>() {
            @Override
            public IFreeCallResultModel apply(LPResRoomCodeOnlyModel lpResRoomCodeOnlyModel) {
                return toFreeCallResult(lpResRoomCodeOnlyModel);
            }

            public IFreeCallResultModel toFreeCallResult(LPResRoomCodeOnlyModel resRoomCodeOnlyModel) {
                return resRoomCodeOnlyModel;
            }
        });
    }

    @Override
    public void requestRuntimeInfo(String paramName, String paramValue) {

    }

    @Override
    public void requestLinkInfo(String appName, String packageName) {

    }

    @Override
    public Observable<IUserInModel> getObservableOfUserIn() {

        // User-in events come from the global view model, upcast to IUserInModel.
        return mLPSDKContext.getGlobalVM().getPublishSubjectUserIn().map(new Function<LPResRoomUserInModel, IUserInModel>() {
            @Override
            public IUserInModel apply(LPResRoomUserInModel lpResRoomUserInModel) {
                return toUserInModel(lpResRoomUserInModel);
            }

            public IUserInModel toUserInModel(LPResRoomUserInModel userInModel) {
                return userInModel;
            }
        });
    }

    @Override
    public Observable<String> getObservableOfUserOut() {
        // Reduces each user-out event to the id of the leaving user.
        return mLPSDKContext.getGlobalVM().getPublishSubjectUserOut().map(new Function<LPResRoomUserOutModel, String>() {
            @Override
            public String apply(LPResRoomUserOutModel lpResRoomUserOutModel) {
                return toUserId(lpResRoomUserOutModel);
            }

            public String toUserId(LPResRoomUserOutModel userOutModel) {
                return userOutModel.userId;
            }
        });
    }


    @Override
    public Observable<LPResRoomUserCountModel> getObservableOfUserNumberChange() {
        // Returns null, as several live-only observables below do; callers need a null check
        // before subscribing.
        return null;
    }

    @Override
    public Observable<Void> getObservableOfClassSwitch() {
        return null;
    }

    @Override
    public void requestClassStart() {

    }

    @Override
    public Observable<Object> getObservableOfClassStart() {
        // Each class-start event becomes a plain Object item (RxJava 2 allows no null item).
        // Subscribers learn only that the event happened.
        return this.mLPSDKContext.getRoomServer().getObservableOfClassStart().map(new Function<LPResRoomClassStartModel, Object>() {
            @Override
            public Object apply(LPResRoomClassStartModel resRoomClassStartModel) {
                return toClassStartVoid(resRoomClassStartModel);
            }

            public Object toClassStartVoid(LPResRoomClassStartModel classStartModel) {
                return classStartModel;
            }
        });
    }

    @Override
    public void requestClassEnd() {

    }

    @Override
    public Observable<Object> getObservableOfClassEnd() {
        // Same as class start: each class-end event becomes a plain Object item.
        return this.mLPSDKContext.getRoomServer().getObservableOfClassEnd().map(new Function<LPResRoomClassEndModel, Object>() {
            @Override
            public Object apply(LPResRoomClassEndModel resRoomClassEndModel) {
                return toClassEndVoid(resRoomClassEndModel);
            }

            public Object toClassEndVoid(LPResRoomClassEndModel classEndModel) {
                return classEndModel;
            }
        });
    }

    @Override
    public Observable<LPResRoomDebugModel> getObservableOfDebug() {
        return null;
    }

    @Override
    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {

        // Runs an empty hook for each conflict event, then upcasts it; nothing here leaves the
        // room.
        return mLPSDKContext.getRoomServer().getObservableOfLoginConfict().doOnNext(new Consumer<LPResRoomLoginConflictModel>() {
            @Override
            public void accept(LPResRoomLoginConflictModel lpLoginConflictModel) {
                onLoginConflict(lpLoginConflictModel);
            }

            public void onLoginConflict(LPResRoomLoginConflictModel loginConflictModel) {
            }
        }).map(new Function<LPResRoomLoginConflictModel, ILoginConflictModel>() {
            @Override
            public ILoginConflictModel apply(LPResRoomLoginConflictModel roomLoginConflictModel) {
                return toLoginConflictModel(roomLoginConflictModel);
            }

            public ILoginConflictModel toLoginConflictModel(LPResRoomLoginConflictModel loginConflictModel) {
                return loginConflictModel;
            }
        });
    }

    @Override
    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        // Streams the global view model's cloud-record flag, while getCloudRecordStatus below
        // returns a fixed false.
        return mLPSDKContext.getGlobalVM().getObservableOfCloudRecordStatus();
    }

    @Override
    public void requestCloudRecord(boolean cloudRecord) {

    }

    @Override
    public Observable<Boolean> getObservableOfForbidAllChatStatus() {
        return mLPSDKContext.getGlobalVM().getObservableOfForbidAllChatStatus();
    }

    @Override
    public void requestForbidAllChat(boolean forbidAllChat) {

    }

    @Override
    public boolean getForbidStatus() {
        return false;
    }

    @Override
    public boolean getSelfForbidStatus() {
        return false;
    }

    @Override
    public boolean getCloudRecordStatus() {
        return false;
    }

    @Override
    public LPConstants.LPMediaType getRoomMediaType() {
        return null;
    }

    @Override
    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        return null;
    }

    @Override
    public void requestAnnouncement() {
    }

    @Override
    public void changeRoomAnnouncement(String title, String content) {
    }

    @Override
    public void forbidChat(IUserModel toUser, long time) {
    }

    @Override
    public Observable<IForbidChatModel> getObservableOfForbidChat() {
        // Forbid-chat events are upcast and delivered on the main thread.
        return mLPSDKContext.getGlobalVM().getPublishSubjectForbidChatUser().map(new Function<LPRoomForbidChatModel, IForbidChatModel>() {
            @Override
            public IForbidChatModel apply(LPRoomForbidChatModel lpRoomForbidChatModel) {
                return toForbidChatModel(lpRoomForbidChatModel);
            }

            public IForbidChatModel toForbidChatModel(LPRoomForbidChatModel roomForbidChatModel) {
                return roomForbidChatModel;
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> getObservableOfIsSelfChatForbid() {
        // The current user's forbid flag, delivered on the main thread.
        return mLPSDKContext.getGlobalVM().getPublishSubjectForbidChatSelf().observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void setOnRollCallListener(OnPhoneRollCallListener onPhoneRollCallListener) {

    }

    @Override
    public Observable<LPKVModel> getObservableOfBroadcast() {
        return mLPSDKContext.getGlobalVM().getPublishSubjectForBroadcastRev();
    }

    @Override
    public boolean isPlayBackOffline() {
        // Fixed by the constructor used.
        return isOffline;
    }

    @Override
    public HashMap<String, String> tryLocalPPTFile() {
        // Unlike getExpressionFiles, reads mRoomData with no null check, so room data must already
        // be loaded.
        return this.mRoomData.pptFiles;
    }

    @Override
    public Observable<Void> getObservableOfReconnected() {
        return null;
    }

    @Override
    public String getRoomTitle() {
        return null;
    }

    @Override
    public long getRoomId() {
        return 0;
    }

    @Override
    public LPConstants.LPRoomType getRoomType() {
        return null;
    }

    @Override
    public boolean isClassStarted() {
        return false;
    }

    @Override
    public String getCustomerSupportDefaultExceptionMessage() {
        return null;
    }

    @Override
    public LPEnterRoomNative getEnterRoomConfig() {
        return null;
    }

    @Override
    public boolean isQuit() {
        return false;
    }

    @Override
    public Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed() {
        return null;
    }

    @Override
    public boolean getForbidRaiseHandStatus() {
        return false;
    }

    @Override
    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return null;
    }

    @Override
    public void requestForbidRaiseHand(boolean forbidRaiseHand) {
    }

    @Override
    public boolean getAutoOpenCameraStatus() {
        return false;
    }

    @Override
    public Observable<Boolean> getObservableOfShareDesktop() {
        return null;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfIFrameOperation() {
        return null;
    }

    @Override
    public Observable<Boolean> getObservableOfPlayMedia() {
        return null;
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return null;
    }

    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        return null;
    }

    @Override
    public void sendSpeakInvite(int appId) {
    }

    @Override
    public LivePlayer getLivePlayer() {
        return null;
    }

    @Override
    public void sendJSCommonRoomRequest(String toAppId){
    }

    @Override
    public ReplaySubject<String> getObservableOfJSNotifier() {
        return null;
    }

    @Override
    public LPLoginModel getJSInfoMS() {
        return null;
    }

    @Override
    public LPResRoomLoginModel getJSInfoRS() {
        return null;
    }

    @Override
    public void switchRoom(LPLaunchListener listener) {
    }

    @Override
    public void onError(LPError error) {
        // SDK context errors go to the listener set by setOnLiveRoomListener and are dropped when
        // none is set.
        if (mOnLiveRoomListener != null) {
            mOnLiveRoomListener.onError(error);
        }
    }

    // The rest of the SDK context's host callbacks: a replayed room has no AV link, detection,
    // session or group of its own.
    @Override
    public void onAVSwitchCallback(LPConstants.AVSwitchType avSwitchType) {
    }

    @Override
    public void onPlayLag(int lagDuration) {
    }

    @Override
    public void showSwithRoomError() {
    }

    @Override
    public void onLiveTeacherStreamQuality(LPConstants.PlayerNetworkQuality segmentNetworkAnalysis) {
    }

    @Override
    public void onRoomConnectStateChange(LPConstants.RoomConnectState roomConnectState) {
    }

    @Override
    public void iframeReport(String s) {
    }

    @Override
    public void getDetectResult(String link, String signature, OnDetectResultCallBack onDetectResultCallBack) {
    }

    @Override
    public List<LPExpressionModel> getEmoji() {
        return null;
    }

    @Override
    public void FirstFrameCallBack() {
    }

    @Override
    public boolean isUseTinyGroup() {
        return false;
    }

    @Override
    public boolean isGsx() {
        return false;
    }

    @Override
    public String getSession() {
        return "";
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
    public String getAppGroupId() {
        return "";
    }

    @Override
    public String[] onHttpDnsLookUp(String host) {
        // No addresses are supplied for any host.
        return new String[0];
    }

    @Override
    public void onAudioRecordByteBuffer(ByteBuffer byteBuffer) {
    }

    @Override
    public void onAudioRecordByteBuffer(ByteBuffer byteBuffer, int length) {
    }


    /**
     * The view's own video-info callback is ignored; onVideoPrepared reports video info to the
     * player listener instead.
     */
    @Override
    public void onVideoInfoInitialized(BJPlayerView bjPlayerView, HttpException e) {

    }

    @Override
    public void onPause(BJPlayerView view) {
        // Pause and play on the view pause or start the engine, keeping signal replay in step with
        // the video.
        mSAEngine.pause();
    }

    @Override
    public void onPlay(BJPlayerView view) {
        mSAEngine.start();
    }

    @Override
    public void onError(BJPlayerView view, int errorType) {
        // A player error stops signal replay before the listener is told.
        mSAEngine.pause();
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onError(view, errorType);
        }
    }

    @Override
    public void onUpdatePosition(BJPlayerView view, int currentPosition) {
        // A report of exactly position 1 seeks the engine to 1 before the normal update; every
        // other position is only passed to updatePosition.
        if (currentPosition == 1) {
            mSAEngine.seekTo(1);
        }
        mSAEngine.updatePosition(currentPosition);
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onUpdatePosition(view, currentPosition);
        }
    }

    @Override
    public void onSeekComplete(BJPlayerView view, int currentPosition) {
        // Moves the engine to the position the view reached, then tells the listener.
        seekTo(currentPosition);
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onSeekComplete(view, currentPosition);
        }
    }

    @Override
    public void onSpeedUp(BJPlayerView view, float speed) {
        // The engine takes the view's new speed before the listener hears of it.
        speedUp(speed);
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onSpeedUp(view, speed);
        }
    }

    @Override
    public void onVideoDefinition(BJPlayerView view, int definition) {
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onVideoDefinition(view, definition);
        }
    }

    @Override
    public void onPlayCompleted(BJPlayerView view, VideoItem videoItem, SectionItem sectionItem) {
        // Completion pauses the engine so that signals stop with the video.
        mSAEngine.pause();
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onPlayCompleted(view, videoItem, sectionItem);
        }
    }

    @Override
    public void onVideoPrepared(BJPlayerView view) {
        if (mOnPlayerListener != null) {
            // The listener first gets onVideoInfoInitialized with the view's duration and a null
            // error, then onVideoPrepared.
            mOnPlayerListener.onVideoInfoInitialized(view, view.getDuration(), null);
        }
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onVideoPrepared(view);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
        }
    }

    @Override
    public void onCDNChanged(String curDomain) {
        // A CDN change on the view is reported as onPBCDNChanged.
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onPBCDNChanged(curDomain);
        }
    }

    @Override
    public void onCloudMarkPointRequestSuccess(CloudMarkPointModel markPointModel) {
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onCloudMarkPointRequestSuccess(markPointModel);
        }
    }


    /**
     * Bridges the launch queue to the LPLaunchListener. Each successful task gives one step
     * callback, and a failure gives an error callback and pauses the queue. Completion binds the
     * loaded data to the player and starts the video-status streams.
     */
    private class LaunchQueueListener implements LPSDKTaskQueue.LPTaskQueueListener {
        LPLaunchListener launchListener;

        /**
         * Raised to 1 when the queue starts, so the first successful task reports step 1. Example:
         * the six online tasks report steps 1 to 6 out of getTaskCount().
         */
        int stepIndex = 0;

        private LaunchQueueListener(LPLaunchListener listener) {
            this.launchListener = listener;
        }

        @Override
        public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {
            stepIndex++;
        }

        @Override
        public void onItemStart(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem taskItem) {
        }

        @Override
        public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem taskItem) {
            // A failed task reports its error and returns true, asking the queue to pause.
            // stepIndex advances only when a listener is present.
            if (taskItem.getError() != null) {
                if (this.launchListener != null) {
                    this.launchListener.onLaunchError(taskItem.getError(), taskItem.getError().getMessage());
                }
            } else {
                if (this.launchListener != null) {
                    this.launchListener.onLaunchSteps(stepIndex, taskQueue.getTaskCount(), null);
                    stepIndex++;
                }
            }
            return taskItem.getError() != null;
        }

        @Override
        public void onTaskQueueFinished(LPSDKTaskQueue tasks) {
            // Acts only when the queue reached Completed; on any other end state this method does
            // nothing.
            if (tasks.getState() == LPSDKTaskQueue.TaskQueueState.Completed) {

                if (mPlayerView != null) {
                    // Online rooms hand the whole PBRoomData to the view with a fixed video type,
                    // user origin and room id, then set up definitions. Offline rooms give it only
                    // the local path that OfflineVideoTask stored. A view bound after this point
                    // gets none of these settings.
                    if (!isOffline) {
                        mPlayerView.setVideoItem(mRoomData);
                        mPlayerView.setVideoType("1");
                        mPlayerView.setRoomId(_roomId);
                        mPlayerView.setUserOrigin(1);
                        mPlayerView.initVideoDefinition();
                    } else {
                        mPlayerView.setVideoPath(mRoomData.offlineVideoPath);
                    }
                }

                // Offline rooms take their emoji from the signal package, because their queues
                // hold no EmojiLoadTask.
                if (mRoomData != null && isOffline) {
                    getChatVM().setExpressions(buildExpressions(mRoomData));
                }
                // Subscribed only after a successful launch; both streams push into
                // publishSubjectOfVideoStatus, which getObservableOfVideoStatus must have created.
                onMediaPublish();
                onPresenterChange();
                if (this.launchListener != null) {
                    // a playback room is no LiveRoom: the listener has the room it entered
                    this.launchListener.onLaunchSuccess(null, null);
                }
            }
        }

        /**
         * Reads the expression JSON named in the signal package. The list stays empty when there
         * is no expression entry or the file reads as empty. In offline mode each url becomes a
         * local file url built from expressionDir, the model key and the old url's last four
         * characters.
         */
        private List<LPExpressionModel> buildExpressions(PBRoomData roomData) {

            List<LPExpressionModel> result = new ArrayList<>();
            if (roomData.signal.expression != null) {
                String json = readFileToString(roomData.signal.expression.localFile);
                if (!TextUtils.isEmpty(json)) {
                    ExpressionBean bean = new Gson().fromJson(json, ExpressionBean.class);

                    result = bean.data.expression;

                    if (isOffline) {
                        String exprDir = roomData.signal.expressionDir.localFile + File.separator;
                        for (LPExpressionModel model : result) {
                            String url = model.url;
                            if (url.length() > 3) {
                                String exprType = url.substring(url.length() - 4);
                                model.url = "file:"+File.separator+File.separator  + exprDir + model.key + exprType;
                            }
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Reads a UTF-8 file line by line and joins the lines with no separator. A null or missing
         * file yields an empty string, which buildExpressions treats as no data.
         */
        private String readFileToString(File file) {

            if (file == null) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            Scanner scanner = null;
            try {
                scanner = new Scanner(file, "utf-8");
                while (scanner.hasNextLine()) {
                    sb.append(scanner.nextLine());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }

            return sb.toString();
        }
    }

    /**
     * Downloads the chat signal file into the app cache dir and stores the local File on
     * chatFileInfo. A room without one finishes at once with unchanged data. It reads mRoomData,
     * so the room-info task must run first.
     */
    private class ChatFileDownloadTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {

        public ChatFileDownloadTask() {
            super(null);
        }

        @Override
        public void run() {
            enterRoomReturnMessage("正在下载尬聊", null);
            if (mRoomData.signal.chatFileInfo == null) {
                setResult(mRoomData);
            } else {
                mDataLoader.downloadSignalFile(
                        mRoomData.signal.chatFileInfo.url,
                        mLPSDKContext.getContext().getCacheDir(),
                        new PBDataLoader.PBDataLoadCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                onChatFileDownloaded((File) data);
                            }

                            @Override
                            public void onFailure(LPError e) {
                                enterRoomReturnMessage("下载尬聊失败", e);
                                // Setting the error makes LaunchQueueListener report it and pause
                                // the launch queue.
                                setError(e);
                            }

                            public void onChatFileDownloaded(File localFile) {
                                enterRoomReturnMessage("下载尬聊成功", null);
                                mRoomData.signal.chatFileInfo.localFile = localFile;
                                setResult(mRoomData);
                            }
                        }
                );
            }
        }
    }

    /**
     * Fetches emoji info for the deploy type and room id and sets it on the chat view model. Any
     * error fails the launch.
     */
    private class EmojiLoadTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {


        private int deploy;

        private String classId;

        public EmojiLoadTask(int deploy, String classId) {
            super(null);
            this.deploy = deploy;
            this.classId = classId;
        }

        @Override
        public void run() {
            enterRoomReturnMessage("正在装填表情弹药", null);
            mDataLoader.getEmojiInfo(deploy, classId,
                    new PBDataLoader.PBDataLoadCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            onEmojiLoaded((ExpressionBean) data);
                        }

                        @Override
                        public void onFailure(LPError e) {
                            enterRoomReturnMessage("表情弹药装填失败", e);
                            setError(e);
                        }

                        public void onEmojiLoaded(ExpressionBean data) {
                            enterRoomReturnMessage("表情弹药装填成功，等待发射", null);
                            // Without room data or emoji data an empty list is set, so after
                            // success the chat view model always has a list.
                            if (mRoomData != null && data != null && data.data != null) {
                                getChatVM().setExpressions(data.data.expression);
                            } else {
                                getChatVM().setExpressions(new ArrayList<LPExpressionModel>());
                            }
                            setResult(mRoomData);
                        }
                    }
            );
        }
    }

    /**
     * Downloads the combined signal file named by signal.all. Unlike the chat file it has no null
     * check, so signal.all must be present in the room data.
     */
    private class SignalDownloadTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {

        public SignalDownloadTask() {
            super(null);
        }

        @Override
        public void run() {
            enterRoomReturnMessage("正在下载信令文件", null);
            mDataLoader.downloadSignalFile(
                    mRoomData.signal.all.url,
                    mLPSDKContext.getContext().getCacheDir(),
                    new PBDataLoader.PBDataLoadCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            onSignalFileDownloaded((File) data);
                        }

                        @Override
                        public void onFailure(LPError e) {
                            enterRoomReturnMessage("信令文件下载失败", e);
                            setError(e);
                        }

                        public void onSignalFileDownloaded(File localFile) {
                            enterRoomReturnMessage("信令文件下载成功", null);
                            mRoomData.signal.all.localFile = localFile;
                            setResult(mRoomData);
                        }
                    }
            );
        }
    }


    /**
     * Runs a nested queue with one ChatSegmentDownloadTask per entry of signal.chat, added in
     * index order, and finishes only when that queue completes. Example: three chat entries queue
     * tasks for indexes 0, 1 and 2. A null chat array finishes at once.
     */
    private class SegmentsDownloadTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {

        public SegmentsDownloadTask() {
            super(null);
        }

        @Override
        public void run() {
            enterRoomReturnMessage("正在下载Segments", null);
            if (mRoomData.signal.chat == null) {
                setResult(mRoomData);
            } else {
                LPSDKTaskQueue tasks = new LPSDKTaskQueue(
                        new LPSDKTaskQueue.LPTaskQueueListener() {
                            @Override
                            public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {

                            }

                            @Override
                            public void onItemStart(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem taskItem) {
                            }

                            @Override
                            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem taskItem) {
                                // A failed segment fails this outer task too, so the launch queue
                                // sees the error; returning true pauses the nested queue.
                                if (taskItem.getError() != null) {
                                    enterRoomReturnMessage("下载Segments失败", taskItem.getError());
                                    setError(taskItem.getError());
                                    setError(taskItem.getError());
                                } else {
                                    enterRoomReturnMessage("下载Segments成功", null);
                                }
                                return taskItem.getError() != null;
                            }

                            @Override
                            public void onTaskQueueFinished(LPSDKTaskQueue tasks) {
                                // Only a completed nested queue sets this task's result; a paused
                                // one leaves the error set above as the outcome.
                                if (tasks.getState() == LPSDKTaskQueue.TaskQueueState.Completed) {

                                    enterRoomReturnMessage("下载Segments完成", null);
                                    setResult(mRoomData);
                                }
                            }
                        }
                );

                for (int i = 0; i < mRoomData.signal.chat.length; i++) {
                    tasks.addTaskItem(new ChatSegmentDownloadTask(
                            mRoomData,
                            i,
                            mLPSDKContext.getContext().getCacheDir(),
                            mDataLoader));
                }

                tasks.start();
            }
        }
    }


    /**
     * Loads the room's PBRoomData, makes it mRoomData and caches its JSON under pb_ plus the room
     * id. With isOffline true it first tries that cache entry. JSON that fails to parse is printed
     * and the loader path follows.
     */
    private class RoomInfoTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {

        private boolean isOffline;
        private long roomId;
        private long partnerRoomId;
        private int deployType;


        public RoomInfoTask(long roomId, long partnerRoomId, int whichEnv, boolean isOffline) {
            super(null);
            this.roomId = roomId;
            this.deployType = whichEnv;
            this.isOffline = isOffline;
            this.partnerRoomId = partnerRoomId;
        }

        @Override
        public void run() {
            if (mOnEnterPBRoomListener != null) {
                mOnEnterPBRoomListener.enterPBRoomMessage("正在获取回放教室信息");
            }
            if (isOffline) {
                // Same key that onRoomInfoLoaded writes.
                String json = mCacheManager.getString("pb_" + this.roomId);
                if (json != null) {
                    try {
                        PBRoomData roomData = new Gson().fromJson(json, PBRoomData.class);
                        mRoomData = roomData;
                        setResult(mRoomData);
                        return;
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
            mDataLoader.loadRoomInfo(
                    String.valueOf(this.roomId),
                    partnerRoomId,
                    this.deployType,
                    new PBDataLoader.PBDataLoadCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            onRoomInfoLoaded((PBRoomData) data);
                        }

                        @Override
                        public void onFailure(LPError e) {
                            if (mOnEnterPBRoomListener != null) {
                                mOnEnterPBRoomListener.enterPBRoomMessage("获取回放教室信息失败"
                                        + "code:" + e.getCode() + "message:" + e.getMessage());
                            }
                            setError(e);
                        }

                        public void onRoomInfoLoaded(PBRoomData data) {
                            if (mOnEnterPBRoomListener != null) {
                                mOnEnterPBRoomListener.enterPBRoomMessage("获取回放教室信息成功");
                            }
                            // Writing to the cache uses mCacheManager, which is null if the disk
                            // cache failed to open.
                            mCacheManager.put("pb_" + roomId, new Gson().toJson(data));
                            mRoomData = data;
                            setResult(mRoomData);
                        }
                    });
        }
    }


    /**
     * Same flow as RoomInfoTask, including the optional cache read. The loader call carries the
     * partner base URL and login fields in place of a partner room id.
     */
    private class PartnerRoomInfoTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {

        private boolean isOffline;
        private long roomId;
        private String userNumber;
        private String nickname;
        private String password;
        private String token;
        private String partnerId;
        private String baseUrl;
        private int deployType;


        public PartnerRoomInfoTask(long roomId, String baseUrl, String userNumber, String nickname, String password, String token, String partnerId, boolean isOffline, int whichEnv) {
            super(null);
            this.roomId = roomId;
            this.deployType = whichEnv;
            this.isOffline = isOffline;
            this.userNumber = userNumber;
            this.nickname = nickname;
            this.password = password;
            this.partnerId = partnerId;
            this.token = token;
            this.baseUrl = baseUrl;
        }

        @Override
        public void run() {
            if (mOnEnterPBRoomListener != null)
                mOnEnterPBRoomListener.enterPBRoomMessage("正在获取回放教室信息");
            if (isOffline) {
                String json = mCacheManager.getString("pb_" + this.roomId);
                if (json != null) {
                    try {
                        PBRoomData roomData = new Gson().fromJson(json, PBRoomData.class);
                        mRoomData = roomData;
                        setResult(mRoomData);
                        return;
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
            mDataLoader.loadRoomInfo(
                    String.valueOf(this.roomId),
                    baseUrl,
                    userNumber,
                    nickname,
                    password,
                    token,
                    partnerId,
                    this.deployType,
                    new PBDataLoader.PBDataLoadCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            onRoomInfoLoaded((PBRoomData) data);
                        }

                        @Override
                        public void onFailure(LPError e) {
                            if (mOnEnterPBRoomListener != null)
                                mOnEnterPBRoomListener.enterPBRoomMessage("获取回放教室信息失败"
                                        + "code:" + e.getCode()
                                        + "message:" + e.getMessage());
                            setError(e);
                        }

                        public void onRoomInfoLoaded(PBRoomData data) {
                            if (mOnEnterPBRoomListener != null) {
                                mOnEnterPBRoomListener.enterPBRoomMessage("获取回放教室信息成功");
                            }
                            mCacheManager.put("pb_" + roomId, new Gson().toJson(data));
                            mRoomData = data;
                            setResult(mRoomData);
                        }
                    });
        }
    }


    /**
     * Takes the PBRoomData produced by the preceding task, records the local video's absolute path
     * on it, and makes it mRoomData. It must follow a task whose result is a PBRoomData; the
     * launch listener later plays that path.
     */
    private class OfflineVideoTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {

        private File mVideoFile;

        OfflineVideoTask(File videoFile) {
            super(null);
            mVideoFile = videoFile;
        }

        @Override
        public void run() {
            PBRoomData data = (PBRoomData) getPreviousTaskItem().getResult();
            data.offlineVideoPath = mVideoFile.getAbsolutePath();
            mRoomData = data;
            setResult(data);
        }
    }

    /**
     * Sends the message, with the error's code and text appended when there is one, to the
     * enter-room listener if set, and always to the file log. Example: message m with code 3 and
     * text t gives mcode:3message:t.
     */
    private void enterRoomReturnMessage(String message, LPError error) {
        if (mOnEnterPBRoomListener != null) {
            mOnEnterPBRoomListener.enterPBRoomMessage(message + (error != null ? "code:" + String.valueOf(error.getCode()) + "message:" + error.getMessage() : ""));
        }
        String error_code = error != null ? "code:" + error.getCode() + "message:" + error.getMessage() : "";
        BJFileLog.i(PBRoomImpl.class, TAG, message + error_code);
    }

    /**
     * Returns an id kept in private shared preferences. The first call generates it with
     * UUID.randomUUID and saves it with a blocking commit; later calls read the stored value back.
     */
    private static String randomUUID(Context mContext) {
        String prefsName = "wenzaizhibo_video_player";
        String uuidKey = "uuid";
        SharedPreferences cache = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String uuid = cache.getString(uuidKey, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            cache.edit().putString(uuidKey, uuid).commit();
        }
        return uuid;
    }
}
