/*
 * Drives one internal IPlayer (IJK, system or Dov) behind the ZenbeRixVideoPlayer interface and
 * fans its callbacks out to listeners the caller registers. Each setup method builds a DataSource:
 * most are loaded and started at once, while room and video id sources call make() and continue in
 * onDataSourceMakeReady or onDataSourceMakeFailed. The inner handlers receive player events and
 * errors and act on the shared dataSource, seekingTime and break-point memory: they switch CDN and
 * reload, or post PlayerError objects to the main thread. A timer counter drives position reports,
 * and lifecycle callbacks pause, resume and release. A view must be bound before play, pause or
 * stop, and CustomParams and preferred definitions must be set before the setup call.
 */
package com.zenberix.wzzbvideoplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixtavan.dov.vod.DomainParser;
import com.ixtavan.dov.vod.UrlRefresh;
import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.dns.ZenbeRixDns;
import com.google.gson.JsonObject;
import com.zenberix.live.infs.log.rock.Rock;
import com.zenberix.log.ZenbeRixFileLogger;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.pbvm.utils.LPBJUrl;
import com.zenberix.wzzbvideoplayer.bean.DirectStreamItem;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.bean.OnlineStreamItem;
import com.zenberix.wzzbvideoplayer.bean.PseudoLiveVideoInfo;
import com.zenberix.wzzbvideoplayer.bean.VideoItem;
import com.zenberix.wzzbvideoplayer.cache.CacheProgressTask;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.datahelper.OnlineStreamDataSourceHelper;
import com.zenberix.wzzbvideoplayer.event.OnCounterListener;
import com.zenberix.wzzbvideoplayer.event.OnErrorEventListener;
import com.zenberix.wzzbvideoplayer.event.OnPlayerEventListener;
import com.zenberix.wzzbvideoplayer.listeners.OnBufferedUpdateListener;
import com.zenberix.wzzbvideoplayer.listeners.OnBufferingListener;
import com.zenberix.wzzbvideoplayer.listeners.OnCacheInfoListener;
import com.zenberix.wzzbvideoplayer.listeners.OnCacheInitListener;
import com.zenberix.wzzbvideoplayer.listeners.OnCacheProgressChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnFirstFrameListener;
import com.zenberix.wzzbvideoplayer.listeners.OnLogReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnNetworkDetectListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerErrorListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerErrorReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerStatusChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPlayingTimeChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnPrepareListener;
import com.zenberix.wzzbvideoplayer.listeners.OnReReportListener;
import com.zenberix.wzzbvideoplayer.listeners.OnSeekCompleteListener;
import com.zenberix.wzzbvideoplayer.listeners.OnSpeedChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnTokenInvalidListener;
import com.zenberix.wzzbvideoplayer.listeners.OnVideoSignalInitListener;
import com.zenberix.wzzbvideoplayer.log.BJFileLog;
import com.zenberix.wzzbvideoplayer.log.BJLog;
import com.zenberix.wzzbvideoplayer.player.IPlayer;
import com.zenberix.wzzbvideoplayer.player.InternalTimerCounter;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.player.PlayerType;
import com.zenberix.wzzbvideoplayer.player.dov.DovPlayer;
import com.zenberix.wzzbvideoplayer.player.error.PlayerError;
import com.zenberix.wzzbvideoplayer.player.ijk.IjkPlayer;
import com.zenberix.wzzbvideoplayer.player.sys.SysPlayer;
import com.zenberix.wzzbvideoplayer.playerdatasource.CacheDataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.DataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.DirectStreamsDataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.DirectVideoItemDataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.PathDataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.PseudoLiveDataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.RoomInfoDataSource;
import com.zenberix.wzzbvideoplayer.playerdatasource.VideoInfoDataSource;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;
import com.zenberix.wzzbvideoplayer.util.DeviceInfoUtil;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;
import com.zenberix.wzzbvideoplayer.util.MyPhoneListener;
import com.zenberix.wzzbvideoplayer.util.NetUtils;
import com.zenberix.wzzbvideoplayer.util.PlayerDataLoader;
import com.dralania.liveback.ui.util.VideoUtils;
import com.zenberix.wzzbvideoplayer.widget.ZenbeRixPlayerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Package-private implementation that also serves as the data source's ready and failed listener.
 * The anonymous listeners are field initializers, so they exist before any constructor body runs,
 * and that lets the constructor attach them to the new player.
 */
class ZenbeRixVideoPlayerImpl implements ZenbeRixVideoPlayer, OnDataSourceStateChangeListener {

    private static final String TAG = "ZenbeRixVideoPlayerImpl";

    /**
     * Forwards the internal player's error reports to the file logger's player-error logger. It
     * returns early when all three maps are null, and one non-null map is enough to continue.
     * Without CustomParams nothing is posted.
     */
    private final OnPlayerErrorReportListener mPlayerErrorReportListener = new OnPlayerErrorReportListener() {
        @Override
        public void onPlayerErrorReport(HashMap<String, String> superPropertiesMap, HashMap<String, String> eventSuperPropertiesMap, HashMap<String, String> suppliedPropertiesMap) {
            if (superPropertiesMap == null && eventSuperPropertiesMap == null && suppliedPropertiesMap == null) {
                return;
            }
            // 播放器错误上报
            if (customParams != null) {
                // Entity type "2" tags the report with videoId and "3" with entityNumber. For any
                // other type this listener sets no entity number.
                if ("2".equals(customParams.entityType)) {
                    ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().setEntityNumber(customParams.videoId);
                }
                if ("3".equals(customParams.entityType)) {
                    ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().setEntityNumber(customParams.entityNumber);
                }
                // The log model's app field gets the entity type string and its device fields get
                // Build.BRAND and Build.MODEL. postError then sends the three maps, with null as
                // the fourth argument.
                ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().getLogModel().setApp(customParams.entityType);
                ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().getLogModel().setDid(Build.BRAND);
                ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().getLogModel().setModel(Build.MODEL);
                ZenbeRixFileLogger.getInstance().getPlayerErrorLogger().postError(superPropertiesMap, eventSuperPropertiesMap, suppliedPropertiesMap,null);
            }
        }
    };

    /**
     * Package-private entry point that selects the Dov player by passing PlayerType.DovPlayer to
     * the full constructor.
     */
    ZenbeRixVideoPlayerImpl(Context context) {
        this(context, PlayerType.DovPlayer);
    }

    /**
     * Order matters: uiHandler must exist before anything posts, and timerCounter must be created
     * before initPlayer because attachListeners calls timerCounter.setCounterListener. A null
     * playerType falls back to DovPlayer. The stored type later decides whether the general error
     * branch may switch CDN or run network detection.
     */
    public ZenbeRixVideoPlayerImpl(Context context, PlayerType playerType) {
        this.context = context;
        this.uiHandler = new Handler(Looper.getMainLooper());
        // initRock casts the application context to Application, so the given context must return
        // one from getApplicationContext() or a ClassCastException is thrown.
        initRock();
        if (playerType == null) {
            playerType = PlayerType.DovPlayer;
        }
        playerInfoLoader = new PlayerDataLoader();
        timerCounter = new InternalTimerCounter(1000);
        onlineStreamDataSourceHelper = new OnlineStreamDataSourceHelper();
        this.playerType = playerType;
        initPlayer(playerType);
        // Runs after initPlayer so the statistics helper receives the player that was just built
        // and not null.
        initStatistic(context);
        initPhoneListener();
        // No report listener can be set during construction, so these outputLog calls reach only
        // BJLog. The BJFileLog lines below write the same device details to the file log.
        outputLog(TAG + "<Init>  instance :" + this);
        outputLog(TAG + "<Init>  device model :" + DeviceInfoUtil.getDeviceModel());
        outputLog(TAG + "<Init>  device manufacturer :" + DeviceInfoUtil.getDeviceManufacturer());
        outputLog(TAG + "<Init>  device brand :" + DeviceInfoUtil.getDeviceBrand());
        outputLog(TAG + "<Init>  device product :" + DeviceInfoUtil.getDeviceProduct());
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, TAG + "<Init>  instance :" + this);
        String model = DeviceInfoUtil.getDeviceModel();
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "device model : " + model);
        String manufacturer = DeviceInfoUtil.getDeviceManufacturer();
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "device manufacturer : " + manufacturer);
        String brand = DeviceInfoUtil.getDeviceBrand();
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "device brand : " + brand);
        String product = DeviceInfoUtil.getDeviceProduct();
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "device product : " + product);

    }

    private void initRock() {
        int envValue = PlayerConstants.PLAYER_ENV.getType();
        Rock.INSTANCE.initRock((Application) context.getApplicationContext(),"", "2" , envValue);

    }

    /**
     * MyPhoneListener is passed to TelephonyManager.listen, so it is a PhoneStateListener, and
     * such a listener delivers its callbacks through the Looper of the thread that creates it. Off
     * the main thread the whole setup is therefore posted to the main looper, and registration
     * then happens after the constructor has returned.
     */
    private void initPhoneListener() {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // The null check stops a second call from registering a second listener. Both
                // branches do the same work on the main thread.
                if (myPhoneListener == null) {
                    // Any call-state change, whatever its value, saves the break-point position at
                    // once, for example when a call arrives during playback.
                    myPhoneListener = new MyPhoneListener(state -> {
                        memoryHelperUpdateImmediately();
                    });
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        // Only call-state changes are requested, and release() unregisters the
                        // same listener with LISTEN_NONE. If the TelephonyManager is null, the
                        // listener is created but never registered.
                        telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                }
            });
        } else {
            if (myPhoneListener == null) {
                myPhoneListener = new MyPhoneListener(state -> {
                    memoryHelperUpdateImmediately();
                });
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    }

    /**
     * Builds the player for the given type and then attaches every internal handler. A type
     * outside the three handled values returns before attachListeners and BJFileLog.start and
     * leaves internalPlayer as it was. hotSwitchPlayer reuses this method after destroying the
     * previous player.
     */
    private void initPlayer(PlayerType playerType) {
        if (playerType == PlayerType.IJKPlayer) {
            internalPlayer = new IjkPlayer();
            outputLog("player type : ijk");
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "player type : ijk");
        } else if (playerType == PlayerType.SYSTPlayer) {
            internalPlayer = new SysPlayer();
            outputLog("player type : ijk");
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "player type : sys");
        } else if (playerType == PlayerType.DovPlayer) {
            // Of the three players, only the Dov player is built with the context.
            internalPlayer = new DovPlayer(context);
        } else {
            return;
        }

        // Listeners are attached only once a player exists. BJFileLog.start here pairs with
        // BJFileLog.stop in release().
        attachListeners();
        BJFileLog.start();
    }

    /**
     * Creates the statistics helper once per instance and binds it to the player built in
     * initPlayer.
     */
    private void initStatistic(Context context) {
        statisticsHelper = new PlayerStatisticsHelper();
        statisticsHelper.setContext(context);
        statisticsHelper.setInternalPlayer(internalPlayer);
    }

    /**
     * Connects the timer and the internal player to this object's handlers. The DNS parser and URL
     * refresher let the player resolve hosts and ask for fresh URLs through this class. With no
     * player, only the timer is wired.
     */
    private void attachListeners() {
        timerCounter.setCounterListener(onCounterListener);

        if (internalPlayer != null) {
            internalPlayer.setOnPlayerStatusChangeListener(mInternalStatusChangeListener);

            internalPlayer.setOnPlayerEventListener(mInternalPlayerEventListener);
            internalPlayer.setOnErrorEventListener(mInternalErrorEventListener);
            internalPlayer.setOnPlayerErrorReportListener(mPlayerErrorReportListener);
            internalPlayer.setDomainParser(domainParser);
            internalPlayer.setUrlRefresher(urlRefresher);
        }
    }

    /**
     * Counterpart of attachListeners. It runs before the old player is stopped and destroyed, so
     * that player's last status, event and error callbacks do not reach this object's handlers.
     */
    private void detachListeners() {
        timerCounter.setCounterListener(null);
        if (internalPlayer != null) {
            internalPlayer.setOnPlayerStatusChangeListener(null);
            internalPlayer.setOnPlayerEventListener(null);
            internalPlayer.setOnErrorEventListener(null);
            internalPlayer.setDomainParser(null);
            internalPlayer.setUrlRefresher(null);
        }
    }

    /**
     * play() starts playback only when a view is bound, so without a view the source is loaded but
     * nothing plays. The start position is recomputed by obtainStartPosition on every call.
     */
    private void loadDataSourceAndTryToPlay() {
        loadDataSource();
        play();
    }

    /**
     * Needs a non-null dataSource, which every caller assigns first. Each load records the time
     * for STEP_21 and passes the start position before the data source. It then restarts the
     * statistics session with the current CustomParams and a play index formatted from the current
     * time.
     */
    private void loadDataSource() {
        outputLog("loadDataSource");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "loadDataSource");
        if (internalPlayer == null) {
            return;
        }
        PlayerStatisticsHelper.saveStep(PlayerStatisticsHelper.STEP_21, System.currentTimeMillis());
        internalPlayer.setStartPosition(obtainStartPosition());
        internalPlayer.setDataSource(dataSource);
        if (statisticsHelper != null) {
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "init statistics helper");
            statisticsHelper.startTimingReport();
            statisticsHelper.setCustomHubbleParams(customParams);
            statisticsHelper.setCatonDisposable();
            statisticsHelper.setPlayIndex(VideoUtils.formatReportTime(new Date()));
        }
        // Custom info reaches the source only if CustomParams were set before the load. Setting
        // them later affects only the next load.
        if (customParams != null) {
            dataSource.fillCustomInfo(customParams);
        }
    }

    /**
     * 获取初始位置
     * 支持自定义
     */
    private int obtainStartPosition() {
        // Returns 0 when there is no player, no CustomParams or no entity type. The key is videoId
        // for entity type "2" and entityNumber for any other type, and an empty key also gives 0.
        if (internalPlayer == null || customParams == null || customParams.entityType == null) {
            return 0;
        }
        String key = "";
        if (customParams.entityType.equals("2")) {
            key = customParams.videoId;
        } else {
            key = customParams.entityNumber;
        }
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        // When memory is enabled and startTime is -1, the stored position is read. Any other
        // startTime, or no memory helper, returns startTime as it stands, so -1 without memory
        // comes back as -1.
        int startPosition;
        /* 优先使用断点续播 */
        if (breakPointMemoryHelper != null && customParams.startTime == -1) {
            // The lookup key is plain concatenation: videoId "v7", sessionId "s2" and userNumber
            // "u9" give "v7s2u9", and a null part becomes the text "null". The stored value is
            // what memoryHelperUpdateImmediately wrote, which is getCurrentPosition() in whole
            // seconds.
            startPosition = breakPointMemoryHelper.getPlayedPositionByKey(key + customParams.sessionId + customParams.userNumber);
            String sessionId = customParams.sessionId;
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "key :" + key + " session :" + sessionId + "local : " + startPosition);
        } else {
            startPosition = customParams.startTime;
            String sessionId = customParams.sessionId;
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "key:" + key + " session :" + sessionId + " cloud : " + startPosition);
        }
        return startPosition;
    }

    /**
     * Binding the same view again does nothing. A new view receives the current internal player
     * and render type 0. A size the player reported while no view was bound is replayed here once,
     * with zero sar values because only width and height were kept.
     */
    @Override
    public void bindPlayerView(ZenbeRixPlayerView playerView) {
        if (this.playerView == playerView) {
            return;
        }
        outputLog("player view set " + this);
        this.playerView = playerView;
        this.playerView.setVideoPlayer(internalPlayer);
        this.playerView.setRenderType(0);

        if (mViewUpdateSize) {
            this.playerView.onVideoSizeChange(mViewWidth, mViewHeight, 0, 0);
            mViewUpdateSize = false;
        }
        outputLog("bindPlayerView");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "-----------------------------------------------bindPlayerView-----------------------------------------------");
    }

    @Override
    public void setUserInfo(String userName, String role) {
        outputLog("setUserInfo");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setUserInfo userName=" + userName + ", userIdentity=" + role);
    }

    /**
     * Turns on server timestamps on the current player, then fetches the stream list
     * asynchronously. Playback starts on the main thread when the fetch succeeds; otherwise an
     * error callback fires.
     */
    @Override
    public void setupOnlineStreamWithSessionId(String sessionId, String partnerId, String sign) {
        outputLog("setupOnlineStreamWithSessionId");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupOnlineStreamWithSessionId");
        /* 开启服务端流媒体时间戳 */
        supportStreamingTimestamp(true);
        loadOnlineStreamItem(sessionId, partnerId, sign);
    }

    /**
     * Synchronous setup: the source is built, given the preferred definitions stored so far and
     * the player type, made, then loaded and started. setPreferredDefinitions therefore has to
     * come before this call to take effect.
     */
    @Override
    public void setupWithDirectStreams(List<DirectStreamItem> streams) {
        outputLog("setupWithDirectStreams");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithDirectStreams");
        dataSource = new DirectStreamsDataSource(streams);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        dataSource.setPlayerType(playerType);
        dataSource.make();
        loadDataSourceAndTryToPlay();
    }

    @Override
    public void setupWithDirectVideoItem(DirectVideoItem item) {
        outputLog("setupWithDirectVideoItem");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithDirectVideoItem");
        dataSource = new DirectVideoItemDataSource(item);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        dataSource.setPlayerType(playerType);
        dataSource.make();
        loadDataSourceAndTryToPlay();
    }

    /**
     * The entity cache source is given the player type but no preferred definitions before it is
     * made and loaded.
     */
    @Override
    public void setupWithEntity(String entityNumber, String userNumber, String sessionNumber) {
        outputLog("setupWithEntity");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithEntity");
        dataSource = new CacheDataSource(entityNumber, userNumber, sessionNumber);
        dataSource.setPlayerType(playerType);
        dataSource.make();
        loadDataSourceAndTryToPlay();
    }

    @Override
    public void setupWithPath(String path, String signal) {
        outputLog("setupWithPath");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithPath_v:" + path);
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithPath_s:" + signal);
        // The file size is only logged. File.length() returns 0 for a missing file, so a 0 here
        // can mean the path does not exist.
        if (!TextUtils.isEmpty(path)){
            File file = new File(path);
            long fileSize = file.length();
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "fileSize:" + fileSize);
        }
        dataSource = new PathDataSource(path, signal);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        dataSource.setPlayerType(playerType);
        dataSource.make();
        loadDataSourceAndTryToPlay();
    }

    /**
     * Asynchronous setup, so nothing is loaded here. This object is set as the ready listener
     * before make(). Loading continues in onDataSourceMakeReady, or stops with an error in
     * onDataSourceMakeFailed.
     */
    @Override
    public void setupWithRoomId(String sign, String partnerId, String classId, String userNumber, String timestamp, String expiresIn, String isEncrypted, String sessionId, String subRoomId) {
        outputLog("setupWithRoomId");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithRoomId");

        dataSource = new RoomInfoDataSource(sign, partnerId, classId, userNumber, timestamp, expiresIn, isEncrypted, sessionId, subRoomId);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        dataSource.setDataSourceReadyListener(this);
        dataSource.setPlayerType(playerType);
        dataSource.make();
    }

    /**
     * Same asynchronous flow as setupWithRoomId, but keyed by a video id instead of a class id.
     */
    @Override
    public void setupWithVideoId(String sign, String partnerId, String videoId, String userNumber, String timestamp, String expiresIn, String isEncrypted, String sessionId, String subRoomId) {
        outputLog("setupWithVideoId");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithVideoId");
        dataSource = new VideoInfoDataSource(sign, partnerId, videoId, userNumber, timestamp, expiresIn, isEncrypted, sessionId, subRoomId);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        dataSource.setDataSourceReadyListener(this);
        dataSource.setPlayerType(playerType);
        dataSource.make();
    }

    /**
     * Builds the source from an existing VideoItem without make() or a ready listener. The source
     * is loaded and play is tried at once.
     */
    @Override
    public void setupWithVideoItem(VideoItem videoItem) {
        outputLog("setupWithVideoItem");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithVideoItem");
        dataSource = new VideoInfoDataSource(videoItem);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        loadDataSourceAndTryToPlay();
    }

    /**
     * Invalid pseudo-live info raises error 1030 and nothing is loaded. Valid info is loaded, but
     * play() is not called here.
     */
    @Override
    public void setupWithPseudoLiveVideoInfo(PseudoLiveVideoInfo videoInfo) {
        outputLog("setupWithPseudoLiveVideoInfo");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setupWithPseudoLiveVideoInfo");

        dataSource = new PseudoLiveDataSource(videoInfo);
        dataSource.setPreferredDefinitions(preferredDefinitions);
        // This local variable shadows the field. It holds the same object, cast so that
        // isDataValid can be called.
        PseudoLiveDataSource dataSource = (PseudoLiveDataSource) this.dataSource;
        if (!dataSource.isDataValid()) {
            errorCallback(1030, "播放信息不正确");
            return;
        }
        loadDataSource();
    }

    /**
     * These params are read at load time by obtainStartPosition and fillCustomInfo, and later by
     * break-point saves, error reports and first-frame requests. They must be set before the setup
     * call to affect the start position.
     */
    @Override
    public void setCustomParams(CustomParams params) {
        this.customParams = params;
    }

    @Override
    public CustomParams getCustomParams() {
        return customParams;
    }

    /**
     * The break-point save runs even without a view. The player is started and the screen kept on
     * only when a view is bound.
     */
    @Override
    public void play() {
        /* 播放时立即更新断点续播 */
        memoryHelperUpdateImmediately();
        if (playerView != null) {
            outputLog("play instance : " + this);
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "play" + "instance : " + this);
            internalPlayer.start();
            setFlagKeepScreenOn(true);
        }
    }

    /**
     * The break-point save runs before internalPlayer.pause(), while the state is still STARTED,
     * which memoryHelperUpdateImmediately requires. A bound view is needed: otherwise
     * setFlagKeepScreenOn throws IllegalStateException after the player has already paused.
     */
    @Override
    public void pause() {
        if (internalPlayer == null) {
            return;
        }
        outputLog("pause");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "pause");
        /* 暂停时立即更新断点续播 */
        memoryHelperUpdateImmediately();
        internalPlayer.pause();
        setFlagKeepScreenOn(false);
    }

    @Override
    public boolean isPlaying() {
        return internalPlayer != null && internalPlayer.isPlaying();
    }

    /**
     * Stops the player and clears keep-screen-on. Like pause, it needs a bound view, or
     * setFlagKeepScreenOn throws.
     */
    @Override
    public void stop() {
        outputLog("stop");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "stop");
        internalPlayer.stop();
        setFlagKeepScreenOn(false);
    }

    /**
     * Takes whole seconds and passes milliseconds, so seek(90) calls seekTo(90000). Seeks are
     * dropped while the player is idle or only initialized.
     */
    @Override
    public void seek(int sec) {
        if (internalPlayer == null) {
            return;
        }
        if (getPlayerStatus() != PlayerStatus.STATE_IDLE && getPlayerStatus() != PlayerStatus.STATE_INITIALIZED) {
            internalPlayer.seekTo(sec * 1000);
        }
    }

    /**
     * Accepts rates from 0.5 to 2.0 inclusive; any other rate is logged and ignored. The timer
     * interval becomes 1000 / rate, truncated, so 1.5 gives 666 and 2.0 gives 500. playRate is
     * kept so postResume can apply it again after a reset.
     */
    @Override
    public void setPlayRate(float rate) {
        if (internalPlayer == null) {
            return;
        }
        outputLog("setPlayRate : " + rate);
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "setPlayRate : " + rate);
        if (rate < 0.5f || rate > 2.0f) {
            return;
        }
        internalPlayer.setSpeed(rate);
        playRate = rate;
        timerCounter.setCounterInterval((int) (1000 / rate));
    }

    /**
     * Only a successful switch reloads and plays again, and the reloaded source starts from
     * obtainStartPosition(), not from the position playing at the switch. A false result leaves
     * playback as it was.
     */
    @Override
    public boolean changeDefinition(VideoDefinition videoDefinition) {
        outputLog("changeDefinition : " + videoDefinition);
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "changeDefinition : " + videoDefinition);
        boolean result = dataSource.switchDefinition(videoDefinition);
        if (result) {
            loadDataSourceAndTryToPlay();
        }
        return result;
    }

    @Override
    public Bitmap takeSnapshot() {
        return playerView != null ? playerView.takeSnapshot() : null;
    }

    /**
     * Only stored. Each setup method copies the current value into the new data source, so a later
     * change affects only the next setup.
     */
    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> definitions) {
        preferredDefinitions = definitions;
    }

    /**
     * With no player this reports STATE_ERROR, so checks for STARTED or PAUSED treat it as
     * neither.
     */
    @Override
    public PlayerStatus getPlayerStatus() {
        if (internalPlayer != null) {
            return internalPlayer.getPlayerState();
        } else {
            return PlayerStatus.STATE_ERROR;
        }
    }

    /**
     * Reads from the current data source, which must exist; release() sets it to null.
     */
    @Override
    public List<VideoDefinition> getDefinitionList() {
        return dataSource.getDefinitionList();
    }

    @Override
    public VideoDefinition getCurrentDefinition() {
        return dataSource.getCurrentDefinition();
    }

    /**
     * Returns false when no CustomParams were set.
     */
    @Override
    public boolean isOffline() {
        return customParams != null && customParams.isOffline;
    }

    /**
     * Read when the player reports preparation. With false, playback is paused right after the
     * prepare listeners run.
     */
    @Override
    public void setAutoPlay(boolean enable) {
        this.autoPlay = enable;
    }

    @Override
    public int getVideoWidth() {
        return internalPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return internalPlayer.getVideoHeight();
    }

    /**
     * Defaults to true, and while true onPause and onResume leave playback alone.
     */
    @Override
    public void supportBackgroundAudio(boolean enable) {
        this.supportBackgroundAudio = enable;
    }

    /**
     * The player's looping is changed only when it differs. The flag is kept so postResume can
     * restore it after a reset.
     */
    @Override
    public void supportLooping(boolean support) {
        outputLog("set support looping : " + support);
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "set support looping : " + support);
        if (support != internalPlayer.isLooping()) {
            internalPlayer.setLooping(support);
        }
        this.supportLooping = support;
    }

    @Override
    public void supportAdvertisement(boolean support) {


    }

    /**
     * Only the first call creates the helper. Later calls keep it, even when given another
     * context.
     */
    @Override
    public void enableBreakPointMemory(Context context) {
        outputLog("enable break point memory");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "enable break point memory");
        if (breakPointMemoryHelper == null) {
            breakPointMemoryHelper = new BreakPointMemoryHelper(context);
        }
    }

    @Override
    public void supportStreamingTimestamp(boolean support) {

        outputLog("enable streaming timestamp from server");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "enable streaming timestamp from server");
        internalPlayer.setStreamingTimestamp(support);
    }

    /**
     * Delegates to the statistics helper created in the constructor.
     */
    @Override
    public void disableDataStatistic() {
        statisticsHelper.disable();
    }

    /**
     * Keeps the latest code and message for getErrorCode and getErrorMsg until reset() or
     * release() clears them. Each listener registered at this moment gets its own main-thread post
     * with a new PlayerError, so errorCallback(1060, msg) reaches every listener with code 1060.
     */
    private void errorCallback(int code, String msg) {
        this.errorCode = code;
        this.errorMsg = msg;
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "code : " + code + " error : " + msg);
        for (OnPlayerErrorListener listener : errorListenerList) {
            final OnPlayerErrorListener finalListener = listener;
            if (uiHandler != null) {
                uiHandler.post(() -> finalListener.onError(new PlayerError(code, msg)));
            }
        }
    }

    @Override
    public void setOnTokenInvalidListener(OnTokenInvalidListener l) {
        tokenInvalidListener = l;
    }

    /**
     * Adding the same status listener twice has no effect. The buffer, cache, seek, speed and
     * error add methods do not check, so adding one listener twice gives two calls.
     */
    @Override
    public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener l) {
        if (!statusChangeListenerList.contains(l)) {
            statusChangeListenerList.add(l);
        }
    }

    @Override
    public void removePlayerStatusChangeListener(OnPlayerStatusChangeListener l) {
        statusChangeListenerList.remove(l);
    }

    @Override
    public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener l) {
        if (!playingTimeChangeListenerList.contains(l)) {
            playingTimeChangeListenerList.add(l);
        }
    }

    @Override
    public void removePlayingTimeChangeListener(OnPlayingTimeChangeListener l) {
        playingTimeChangeListenerList.remove(l);
    }

    @Override
    public void addOnBufferUpdateListener(OnBufferedUpdateListener l) {
        onBufferingUpdateListenerList.add(l);
    }

    @Override
    public void addOnCacheProgressChangeListener(OnCacheProgressChangeListener l) {
        onCacheProgressChangeListenerList.add(l);
    }

    @Override
    public void addOnCacheInitListener(OnCacheInitListener l) {
        onCacheInitListenerList.add(l);
    }

    @Override
    public void addOnBufferingListener(OnBufferingListener l) {
        onBufferingListenerList.add(l);
    }

    @Override
    public void addOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekCompleteListenerList.add(l);
    }

    @Override
    public void addOnSpeedChangeListener(OnSpeedChangeListener l) {
        onSpeedListenerList.add(l);
    }

    @Override
    public void addOnPlayerErrorListener(OnPlayerErrorListener l) {
        errorListenerList.add(l);
    }

    /**
     * Milliseconds are truncated to whole seconds, so 90999 becomes 90. Returns 0 without a
     * player.
     */
    @Override
    public int getCurrentPosition() {
        return internalPlayer != null ? internalPlayer.getCurrentPosition() / 1000 : 0;
    }

    @Override
    public int getDuration() {
        return internalPlayer != null ? internalPlayer.getDuration() / 1000 : 0;
    }

    /**
     * Returns the player's raw value, without the division to seconds that getCurrentPosition
     * does.
     */
    @Override
    public long getAccurateCurrentPosition() {
        return internalPlayer != null ? internalPlayer.getAccurateCurrentPosition() : 0;
    }

    @Override
    public ZenbeRixPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public long getAccurateDuration() {
        return internalPlayer != null ? internalPlayer.getAccurateDuration() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return internalPlayer != null ? internalPlayer.getBufferedPercentage() : 0;
    }

    /**
     * Returns the last rate setPlayRate accepted; it starts at 1.
     */
    @Override
    public float getPlayRate() {
        return playRate;
    }

    /**
     * Clears the error state and the pending seek target even without a player. With a player, it
     * resets the player and sets internalPosResumeSetting so postResume runs on the next STARTED
     * status.
     */
    private void reset() {
        outputLog("reset");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "reset");
        errorCode = 0;
        errorMsg = "";
        seekingTime = -1;
        if (internalPlayer == null) {
            return;
        }
        internalPlayer.reset();
        internalPosResumeSetting = true;
    }

    /**
     * Applies the stored looping flag and rate again. The status handler calls this on the first
     * STARTED after reset().
     */
    private void postResume() {
        internalPlayer.setLooping(supportLooping);
        internalPlayer.setSpeed(playRate);
    }

    /**
     * Records whether playback was running so onResume can restart it. The break point is saved
     * first, while the state can still be STARTED, and the player is paused only when it is
     * playing and background audio is off.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        if (internalPlayer == null) {
            return;
        }
        /* 生命周期活动立即更新断点续播 */
        memoryHelperUpdateImmediately();
        needPlayWhenResumedFromBackground = getPlayerStatus() == PlayerStatus.STATE_STARTED;
        if (getPlayerStatus() == PlayerStatus.STATE_STARTED && !supportBackgroundAudio) {
            pause();
            outputLog("onPause");
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "onPause");
        }
    }

    /**
     * Resumes only when the player is paused, background audio is off and playback was running at
     * the last onPause. A pause the user made before going to the background stays in place.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        if (getPlayerStatus() == PlayerStatus.STATE_PAUSED && !supportBackgroundAudio) {
            if (needPlayWhenResumedFromBackground) {
                play();
                outputLog("onResume");
                BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "onResume");
            }
        }
    }

    /**
     * Saves the break point before release() stops and destroys the player.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        /* 生命周期活动立即更新断点续播 */
        memoryHelperUpdateImmediately();
        outputLog("onDestroy");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "onDestroy");
        release();
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread. Each
     * OnlineStreamItem becomes a DirectStreamItem with the same definition and its playUrl as
     * path. The list then goes through the same build, make, load and play steps as
     * setupWithDirectStreams. A failure is turned into a PlayerError by NetUtils and sent to the
     * error listeners.
     */
    private void loadOnlineStreamItem(String sessionId, String partnerId, String sign) {
        outputLog("load online stream item");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "loadOnlineStreamItem" + " sessionId" + sessionId);
        loadOnlineStreamDisposable = playerInfoLoader.getPlayUrlBySessionId(sessionId, partnerId, sign)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        directStreamItems -> {
                            // The helper keeps the online list, and its getVideoUri is used only
                            // for the success log.
                            onlineStreamDataSourceHelper.setDirectStreamingUrls(directStreamItems);
                            List<DirectStreamItem> streams = new ArrayList<>();
                            for (OnlineStreamItem item : directStreamItems) {
                                DirectStreamItem stream = new DirectStreamItem();
                                stream.definition = item.definition;
                                stream.path = item.playUrl;
                                streams.add(stream);
                            }
                            dataSource = new DirectStreamsDataSource(streams);
                            dataSource.setPreferredDefinitions(preferredDefinitions);
                            dataSource.setPlayerType(playerType);
                            dataSource.make();
                            outputLog("load video success " + onlineStreamDataSourceHelper.getVideoUri());
                            String videoUri = onlineStreamDataSourceHelper.getVideoUri();
                            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "load video success " + videoUri);
                            loadDataSourceAndTryToPlay();
                        },
                        throwable -> {
                            outputLog("load video item fail: " + throwable.getMessage());
                            String message = throwable.getMessage();
                            BJFileLog.e(ZenbeRixVideoPlayerImpl.class, "load video item fail: " + message);
                            PlayerError error = NetUtils.convertException(throwable);
                            errorCallback(error.getCode(), error.getMessage());
                        }
                );
    }



    /**
     * A "result" field that reads "true" turns HTTP DNS on, and any other text turns it off. A
     * missing or unreadable field, or a failed request, leaves the setting as it was. Only the
     * first-frame handler calls this, and only when CustomParams exist.
     */
    private void requestEnableHttpDnsSmallFlow() {
        disposableOfEnableHttpDnsSmallFlow = playerInfoLoader.requestLowFlow(customParams.entityNumber,
                "wenzaizhibo_enable_http_dns").subscribeWith(new OkResSubscribe<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                try {
                    boolean result = data.get("result").getAsString().equals("true");
                    ZenbeRixDns.getInstance().setIsEnableHttpDns(result);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(long code, String error) {
            }
        });
    }

    /**
     * Drops every listener the caller supplied, so no callback reaches the caller after release().
     */
    private void detachUserListeners() {
        tokenInvalidListener = null;
        onPlayerReportListener = null;
        errorListenerList.clear();
        playingTimeChangeListenerList.clear();
        onBufferingUpdateListenerList.clear();
        onBufferingListenerList.clear();
        onSeekCompleteListenerList.clear();
        statusChangeListenerList.clear();
        onCacheProgressChangeListenerList.clear();
        onCacheInitListenerList.clear();
        onSpeedListenerList.clear();
        onVideoSignalInitListenerList.clear();
        onPrepareListenerList.clear();
        onFirstFrameListenerList.clear();
        onCacheInfoListenerList.clear();
        reReportListenerList.clear();
    }

    /**
     * Teardown order: caller listeners are dropped first, so nothing the teardown triggers reaches
     * them. Then the loader and statistics are released, the player is stopped and destroyed, and
     * dataSource is set to null so the error handlers return early if they still fire. Lifecycle
     * observation, the call-state listener and pending requests are removed after that.
     */
    @Override
    public void release() {

        detachUserListeners();

        if (playerInfoLoader != null) {
            playerInfoLoader.release();
        }
        if (statisticsHelper != null) {
            statisticsHelper.release();
        }
        if (internalPlayer != null) {
            internalPlayer.stop();
            internalPlayer.destroy();
        }
        if (dataSource != null) {
            dataSource.release();
            dataSource = null;
        }
        // Only an AppCompatActivity context has this object removed as a lifecycle observer. Other
        // contexts are left alone.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.getLifecycle().removeObserver(this);
        }
        if (cacheProgressTask != null) {
            cacheProgressTask = null;
        }
        if (telephonyManager != null) {
            telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);
        }

        errorCode = 0;
        errorMsg = "";
        LPRxUtils.dispose(disposableOfDownloadSignalFile);
        disposableOfDownloadSignalFile = null;
        LPRxUtils.dispose(loadOnlineStreamDisposable);
        LPRxUtils.dispose(disposableOfRequestLowFlow);
        LPRxUtils.dispose(disposableOfEnableHttpDnsSmallFlow);

        playerView = null;
        // Calls pauseAll on the OkDLCore instance from getInstance(), and stops the file log to
        // match BJFileLog.start in initPlayer.
        OkDLCore.getInstance().pauseAll();
        BJFileLog.stop();
    }

    /**
     * Holds a single listener, so each call replaces the previous report listener.
     */
    @Override
    public void addReportListener(OnLogReportListener listener) {
        onPlayerReportListener = listener;
    }

    @Override
    public void addOnVideoSignalInitListener(OnVideoSignalInitListener l) {
        onVideoSignalInitListenerList.add(l);
    }

    @Override
    public void addOnPrepareListener(OnPrepareListener l) {
        onPrepareListenerList.add(l);
    }

    @Override
    public void addOnFirstFrame(OnFirstFrameListener l) {
        onFirstFrameListenerList.add(l);
    }

    @Override
    public void addOnFirstFrameListener(OnFirstFrameListener l) {
        onFirstFrameListenerList.add(l);
    }

    @Override
    public void addOnCacheInfoListener(OnCacheInfoListener l) {
        onCacheInfoListenerList.add(l);
    }

    @Override
    public void addReReportListener(OnReReportListener l) {
        reReportListenerList.add(l);
    }

    @Override
    public void rePlay() {
        BJLog.e("rePlay");
    }

    /**
     * Used after a CDN switch. It clears the error and seek state, resets the player, then reloads
     * the current source from obtainStartPosition() and tries to play.
     */
    private void resetAndPlay() {
        reset();
        loadDataSourceAndTryToPlay();
    }

    /**
     * Sets the same volume on both channels.
     */
    @Override
    public void setPlayerVolume(float v) {
        internalPlayer.setVolume(v, v);
    }

    /**
     * The URL may be a local path or a remote address. An existing local file goes to the
     * listeners at once. Otherwise the file is downloaded into the app's files directory under one
     * fixed name, so each download replaces the last. Listeners get the file and a null second
     * argument, or the failure code and text.
     */
    private void onVideoSignalInit(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File localFile = new File(url);
        if (localFile.exists()) {
            for (OnVideoSignalInitListener l : onVideoSignalInitListenerList) {
                l.onVideoSignalInitSuccess(localFile, null);
            }
        } else {
            final File file = new File(context.getFilesDir().getPath(), "wenzaisignal.json");
            if (playerInfoLoader != null) {
                disposableOfDownloadSignalFile = playerInfoLoader.downloadSignalFile(url, file, new OkResSubscribe<File>() {
                    @Override
                    public void onSuccess(File file) {
                        for (OnVideoSignalInitListener l : onVideoSignalInitListenerList) {
                            l.onVideoSignalInitSuccess(file, null);
                        }
                    }
                    @Override
                    public void onFailed(long code, String error) {
                        for (OnVideoSignalInitListener l : onVideoSignalInitListenerList) {
                            l.onVideoSignalInitFailed(code, error);
                        }
                    }
                });
            }
        }
    }

    /**
     * Timer tick handler that turns player positions, in whole seconds, into caller callbacks.
     * seekingTime holds the target from the seek-start event, and while the position is below it,
     * playing-time callbacks are held back so progress does not jump backwards. With target 120,
     * readings 30 and 60 are skipped; 120 is reported but keeps the target, and 121 is reported
     * and clears it.
     */
    private final OnCounterListener onCounterListener = new OnCounterListener() {
        @Override
        public void onCounterUpdated() {
            int currentPosition = getCurrentPosition();
            int duration = getDuration();
            int bufferPercentage = getBufferPercentage();

            // The positions are read before this check. A missing data source, as after release(),
            // ends the tick.
            if (dataSource == null) {
                return;
            }
            /* 若不是直播流且时长或位置无效，则不报position */
            if (!dataSource.isDirectStreaming() && (duration <= 0 || currentPosition < 0)) {
                return;
            }
            if (currentPosition < seekingTime) {
                /* 过渡阶段 */
            } else {
                if (currentPosition > seekingTime || currentPosition == duration) {
                    seekingTime = -1;
                }
                for (OnPlayingTimeChangeListener l : playingTimeChangeListenerList) {
                    l.onPlayingTimeChange(currentPosition, duration);
                }
            }
            // Statistics and buffer listeners get every tick, including the ticks held back during
            // a seek.
            if (statisticsHelper != null) {
                statisticsHelper.onPlayingTimeChange(currentPosition, duration);
            }
            for (OnBufferedUpdateListener l : onBufferingUpdateListenerList) {
                l.onBufferedPercentageChange(bufferPercentage);
            }

            // Logs when the position is divisible by 5, such as 0, 5 and 10. Ticks faster than one
            // per second can log the same second more than once.
            if (currentPosition % 5 == 0) {
                BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "onCounterUpdated " + currentPosition + ", buffer=" + bufferPercentage);
            }
        }

        // Passes the timer's second update on to statistics.
        @Override
        public void onSecondUpdated() {
            if (statisticsHelper != null) {
                statisticsHelper.onSecondUpdated();
            }
        }
    };

    /**
     * Saves only while the state is STARTED or PLAYBACK_COMPLETED, so pause() calls this before
     * the state changes. The key is videoId or entityNumber, chosen by entity type, plus sessionId
     * and userNumber, the same as in obtainStartPosition. Position and duration are stored in
     * whole seconds.
     */
    @Override
    public void memoryHelperUpdateImmediately() {
        if (breakPointMemoryHelper == null || customParams == null) {
            return;
        }
        if (getPlayerStatus() == PlayerStatus.STATE_STARTED || getPlayerStatus() == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
            String key = "";
            if (customParams.entityType.equals("2")) {
                key = customParams.videoId;
            } else {
                key = customParams.entityNumber;
            }
            breakPointMemoryHelper.updateImmediately(key + customParams.sessionId + customParams.userNumber, getCurrentPosition(), getDuration());
        }
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Uses the given videoId as the first part of the key, whatever the entity type. A stored 0,
     * or no memory helper, counts as no break point.
     */
    @Override
    public boolean isHaveBreakPoint(String videoId, String sessionId, String userNumber) {
        if (TextUtils.isEmpty(videoId)) {
            return false;
        }
        return breakPointMemoryHelper != null && breakPointMemoryHelper.getPlayedPositionByKey(videoId + sessionId + userNumber) != 0;
    }

    @Override
    public void setOnNetworkDetectListener(OnNetworkDetectListener listener) {
        networkDetectListener = listener;
    }

    /**
     * Throws IllegalStateException when no view is bound. The flag is set only when the view's
     * context is an Activity; other contexts are left unchanged.
     */
    private void setFlagKeepScreenOn(boolean keepScreenOn) {
        if (playerView == null) {
            outputLog("player view == null " + this);
            throw new IllegalStateException("playerView is null, call bindPlayerView first!");
        }
        if (playerView.getContext() instanceof Activity) {
            Activity activity = (Activity) playerView.getContext();
            if (keepScreenOn) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * @param message : 要输出的log
     */
    private void outputLog(String message) {
        // Each message goes to BJLog, and the same text goes to the report listener when one is
        // set.
        BJLog.d(message);
        if (onPlayerReportListener != null) {
            onPlayerReportListener.onReport(message);
        }
    }

    /**
     * Detaches the handlers before the old player is stopped and destroyed, so its callbacks
     * cannot reach this object. initPlayer then builds and wires the new player.
     */
    private void hotSwitchPlayer(PlayerType playerType) {
        detachListeners();
        if (internalPlayer != null) {
            internalPlayer.stop();
            internalPlayer.destroy();
            internalPlayer = null;
        }
        initPlayer(playerType);
    }

    /**
     * Called by an asynchronous source once make() succeeds. The source is loaded and started,
     * then a status "4" report is sent with empty fields.
     */
    @Override
    public void onDataSourceMakeReady() {
        outputLog("onDataSourceMakeReady");
        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "onDataSourceMakeReady");
        loadDataSourceAndTryToPlay();
        if (statisticsHelper != null) {
            statisticsHelper.onPlayerFailedReport("4", "", "", "", "", "");
        }
    }

    /**
     * CustomParams are passed to statistics again so the failure report carries them. The log line
     * runs in every case.
     */
    @Override
    public void onDataSourceMakeFailed(boolean serverError, long errorCode, String reason) {
        if (statisticsHelper != null) {
            statisticsHelper.setCustomHubbleParams(customParams);
            if (serverError) {
                // Server errors raise 1080 and others 1070, with the sub code appended, e.g.
                // "timeout sub_code : 502". The callback runs only when statisticsHelper exists.
                statisticsHelper.onPlayerFailedReport("1", "", String.valueOf(1080), errorCode + "", reason, "");
                errorCallback(1080, reason + " sub_code : " + errorCode);
            } else {
                statisticsHelper.onPlayerFailedReport("1", "", String.valueOf(1070), errorCode + "", reason, "");
                errorCallback(1070, reason + " sub_code : " + errorCode);
            }
        }
        outputLog("onDataSourceMakeFailed reason :" + reason);
    }


    // ------------------------------------------------- inner handlers --------------------------------------------------
    private final OnPlayerStatusChangeListener mInternalStatusChangeListener = new OnPlayerStatusChangeListener() {
        // Runs on the thread the internal player calls from. The postResume check happens there at
        // once, and caller listeners are told the captured status through a main-thread post. The
        // first STARTED status after reset() clears internalPosResumeSetting.
        @Override
        public void onStatusChange(final PlayerStatus status) {
            outputLog("update status " + status);
            BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "update status " + status);
            if (internalPosResumeSetting && status == PlayerStatus.STATE_STARTED) {
                internalPosResumeSetting = false;
                postResume();
            }
            if (uiHandler != null) {
                uiHandler.post(() -> {
                    for (OnPlayerStatusChangeListener l : statusChangeListenerList) {
                        l.onStatusChange(status);
                    }
                });
            }
        }
    };

    /**
     * Resolves hosts for the internal player through the HTTP DNS callback registered on OkCore.
     * With no callback, the synchronous form returns null and the callback form returns -8001
     * without calling back. Otherwise the callback form answers on the calling thread and then
     * returns -9003.
     */
    private final DomainParser domainParser = new DomainParser() {
        @Override
        public String[] getAllByName(String hostname) {
            ZenbeRixDns.OnHttpDnsLookUpCallback httpDnsCallback = OkCore.getInstance().getHttpDnsCallback();
            if (httpDnsCallback == null) {
                return null;
            }
            return httpDnsCallback.lookUp(hostname);
        }

        @Override
        public boolean supportSynchronized() {
            return true;
        }

        @Override
        public int getAllByName(String hostname, DomainCallback callback) {
            ZenbeRixDns.OnHttpDnsLookUpCallback httpDnsCallback = OkCore.getInstance().getHttpDnsCallback();
            if (httpDnsCallback == null) {
                return -8001;
            }
            callback.onDomainAddress(hostname, httpDnsCallback.lookUp(hostname));
            return -9003;
        }
    };

    /**
     * Runs make() again on the current source for any position and returns 0. For asynchronous
     * sources the new result arrives through onDataSourceMakeReady, which reloads and plays.
     */
    private final UrlRefresh urlRefresher = new UrlRefresh() {
        @Override
        public int refreshUrl(long position) {
            dataSource.make();
            return 0;
        }
    };

    /**
     * Every error goes to the timer counter and statistics first. message comes from "string_data"
     * and code from "int_arg1"; without a bundle they are "no message" and 0. The bundle is
     * cleared after handling, but the early returns when dataSource is null skip the clear.
     */
    private final OnErrorEventListener mInternalErrorEventListener = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int error, Bundle bundle) {
            outputLog("onError : code = " + error + ", Message = " + (bundle == null ? "no message" : bundle.toString()));
            BJFileLog.e(ZenbeRixVideoPlayerImpl.class, "onInternalErrorEvent : code = " + error + ", Message = " + (bundle == null ? "no message" : bundle.toString()));
            timerCounter.proxyPlayEvent(error, bundle);
            statisticsHelper.onPlayEvent(error, bundle);

            String message = bundle == null ? "no message" : bundle.getString("string_data");
            int code = bundle == null ? 0 : bundle.getInt("int_arg1", 0);

            switch (error) {
                // HTTP failure path: if another CDN is available, the player resets and plays
                // again. Otherwise response 403 raises 1040 with the response code as message
                // text, and any other response raises 1060; a 404 gives 1060 with the message
                // followed by " sub_code : -88019".
                case -88019:
                    outputLog("occur http error");
                    int httpResponseCode = 0;
                    if (bundle != null) {
                        httpResponseCode = bundle.getInt("int_arg1", 0);
                    }
                    outputLog("http error code : " + httpResponseCode);
                    if (dataSource == null) {
                        return;
                    }
                    if (dataSource.switchCDN()) {
                        resetAndPlay();
                    } else {
                        if (httpResponseCode == 403) {
                            errorCallback(1040, httpResponseCode + " sub_code : " + error);
                            if (statisticsHelper != null) {
                                statisticsHelper.onPlayerFailedReport("1", "", String.valueOf(1040), httpResponseCode + "", message, "");
                            }
                        } else {
                            errorCallback(1060, message + " sub_code : " + error);
                            if (statisticsHelper != null) {
                                statisticsHelper.onPlayerFailedReport("1", "", String.valueOf(1060), httpResponseCode + "", message, "");
                            }
                        }
                    }
                    break;
                // General failure path. beginTime keeps the time of the first failure since the
                // last first-frame report, so that report measures recovery from the earliest
                // failure.
                case -88011:
                    outputLog("occur common error");
                    if (dataSource == null) {
                        return;
                    }
                    if (beginTime == 0) {
                        beginTime = System.currentTimeMillis();
                    }
                    // Network detection runs only when a detect listener is set, the remote flag
                    // fetched at first frame has enabled it, and the player type is IJK. Until
                    // that request completes the flag is false.
                    if (networkDetectListener != null && isNetworkDetect) {

                        if (playerType == PlayerType.IJKPlayer) {
                            String pathUrl = dataSource.getUrl();
                            String cdn = dataSource.getVideoCdn();
                            new Thread(){
                                @Override
                                public void run() {
                                    // InetAddress.toString() has the form "host/address", so the
                                    // text after the slash is the literal address. Only the first
                                    // address is used, and any failure leaves an empty string.
                                    String remoteIp = "";
                                    try {
                                        InetAddress[] allByName = InetAddress.getAllByName(LPBJUrl.parse(dataSource.getUrl()).getHost());
                                        List<InetAddress> aLLip = Arrays.asList(allByName);
                                        for (int i = 0; i < aLLip.size(); i++) {
                                            try {
                                                String ip = aLLip.get(i).toString();
                                                String[] ipList = ip.split("/");
                                                remoteIp = ipList[1];
                                                break;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }

                                    if (networkDetectListener == null) {
                                        return;
                                    }
                                    // The detect result is reported on the main thread as status
                                    // "5", with the CDN read before the thread started. A null
                                    // result sends an empty code and message.
                                    networkDetectListener.getDetectResult(pathUrl, remoteIp, result -> {
                                        new Handler(Looper.getMainLooper()).post(() -> {
                                            if (statisticsHelper != null && dataSource != null) {
                                                statisticsHelper.onPlayerFailedReport("5", cdn, String.valueOf(1060),
                                                        result != null ? result.errorCode : "", result != null ? result.errorMsg : "", "");
                                            }
                                        });
                                    });

                                }
                            }.start();


                        }
                    }
                    // Only the IJK player switches CDN on this path; the report uses the CDN read
                    // after the switch, and playback restarts at obtainStartPosition(). Other
                    // players, or no further CDN, raise 1060 with int_arg1 as the sub code.
                    if (playerType == PlayerType.IJKPlayer && dataSource.switchCDN()) {
                        if (statisticsHelper != null) {
                            statisticsHelper.onPlayerFailedReport("3", dataSource.getVideoCdn(), String.valueOf(1060), code + "", message, "");
                        }
                        outputLog("change cdn to " + dataSource.getUrl());
                        String url = dataSource.getUrl();
                        BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "change cdn to " + url);
                        resetAndPlay();
                    } else {
                        if (statisticsHelper != null) {
                            statisticsHelper.onPlayerFailedReport("1", "", String.valueOf(1060), code + "", message, "");
                        }
                        errorCallback(1060, message + " sub_code : " + code);
                    }

                    break;
                default:
                    // 1050 gets its own report and stops there. Codes other than 1030 and 1050 are
                    // passed on as they stand with int_arg1 as the sub code, or with "no message
                    // sub_code : " when there is no bundle.
                    if (error == 1030) {
                        errorCallback(1030, message + " sub_code : " + error);
                        if (statisticsHelper != null) {
                            statisticsHelper.onPlayerFailedReport("1", "", String.valueOf(1030), code + "", message, "");
                        }
                    } else if (error == 1050) {
                        errorCallback(1050, message + " sub_code : " + error);
                        if (statisticsHelper != null) {
                            statisticsHelper.onPlayerFailedReport("1", "", String.valueOf(1050), code + "", message, "");
                        }
                        break;
                    }
                    errorCallback(error, bundle == null ? "no message sub_code : " : (message + " sub_code : " + code));
                    break;
            }
            if (bundle != null) {
                bundle.clear();
            }
        }
    };

    /**
     * Every event goes to the timer counter and statistics first. Only the codes in the switch act
     * here, and the bundle is cleared once the switch ends.
     */
    private final OnPlayerEventListener mInternalPlayerEventListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            timerCounter.proxyPlayEvent(eventCode, bundle);
            statisticsHelper.onPlayEvent(eventCode, bundle);
            switch (eventCode) {
                // Each buffering listener gets the buffering start and nothing else changes.
                case -99010:
                    for (OnBufferingListener onBufferingListener : onBufferingListenerList) {
                        onBufferingListener.onBufferingStart();
                    }
                    outputLog("buffer start");
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "buffer start");
                    break;
                // Each buffering listener gets the buffering end and nothing else changes.
                case -99011:
                    for (OnBufferingListener onBufferingListener : onBufferingListenerList) {
                        onBufferingListener.onBufferingEnd();
                    }
                    outputLog("buffer end");
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "buffer end");
                    break;
                // Size event: with a bound view, the size goes to it at once. Otherwise width and
                // height are kept for bindPlayerView to replay. The bundle's int_arg1 to int_arg4
                // hold width, height and the two sar values.
                case -99017:
                    if (bundle != null) {
                        int videoWidth = bundle.getInt("int_arg1");
                        int videoHeight = bundle.getInt("int_arg2");
                        int videoSarNum = bundle.getInt("int_arg3");
                        int videoSarDen = bundle.getInt("int_arg4");
                        if (playerView != null) {
                            playerView.onVideoSizeChange(videoWidth, videoHeight, videoSarNum, videoSarDen);
                            mViewUpdateSize = false;
                        } else {
                            mViewUpdateSize = true;
                            mViewWidth = videoWidth;
                            mViewHeight = videoHeight;
                        }
                    }
                    break;
                // Seek completion: listeners are told first, then the break point is saved, then
                // the pending seek target is cleared so tick reports resume.
                case -99014:
                    for (OnSeekCompleteListener onSeekCompleteListener : onSeekCompleteListenerList) {
                        onSeekCompleteListener.onSeekComplete();
                    }
                    /* 跳转完成时立即更新断点续播 */
                    memoryHelperUpdateImmediately();
                    seekingTime = -1;
                    outputLog("seek complete " + getCurrentPosition());
                    int position = getCurrentPosition();
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "seek complete " + position);
                    break;
                // The seek target arrives in milliseconds and is stored in whole seconds, so
                // 125400 becomes 125. This case reads the bundle without a null check.
                case -99013:
                    seekingTime = bundle.getInt("int_data") / 1000;
                    break;
                // The new rate is read from "float_data" and passed to each speed listener.
                case -99053:
                    float speed = bundle.getFloat("float_data");
                    for (OnSpeedChangeListener l : onSpeedListenerList) {
                        l.onSpeedChanged(speed);
                    }
                    outputLog("speed change " + speed);
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "speed change " + speed);
                    break;
                // First frame: listeners and statistics are told first. A pending failure time
                // from the general error path becomes a "2" report with the elapsed milliseconds,
                // and beginTime goes back to 0. The signal file is then prepared and two remote
                // flags are requested: one sets isNetworkDetect, the other HTTP DNS.
                case -99055:
                    for (OnFirstFrameListener l : onFirstFrameListenerList) {
                        l.onFirstFrame();
                    }
                    if (statisticsHelper != null) {
                        statisticsHelper.onNewFirstFrameEvent(context);
                        if (beginTime != 0) {
                            long endTime = System.currentTimeMillis();
                            statisticsHelper.onPlayerFailedReport("2", "", "", "", "", String.valueOf(endTime - beginTime));
                            beginTime = 0;
                        }
                    }

                    if (customParams != null) {
                        onVideoSignalInit(customParams.signal);
                    }
                    outputLog("first frame");
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "first frame");
                    if (customParams != null) {
                        disposableOfRequestLowFlow = playerInfoLoader.requestLowFlow(customParams.entityNumber, "wenzaizhibo_dns_check")
                                .subscribeWith(new OkResSubscribe<JsonObject>() {
                                    @Override
                                    public void onSuccess(JsonObject data) {
                                        try {
                                            // Only the literal text "true" enables detection. Any other value, a
                                            // missing or unreadable field, or a failed request
                                            // turns detection off.
                                            boolean result = data.get("result").getAsString().equals("true");
                                            isNetworkDetect = result;
                                        } catch (Exception e) {
                                            isNetworkDetect = false;
                                        }
                                    }

                                    @Override
                                    public void onFailed(long code, String error) {
                                        isNetworkDetect = false;
                                    }
                                });


                        requestEnableHttpDnsSmallFlow();
                    }
                    break;
                // Preparation: the render is bound when a view exists and the prepare listeners
                // run. With autoPlay off, playback is paused, which needs a bound view because
                // pause() throws without one.
                case -99018:
                    if (playerView != null) {
                        playerView.bindRender();
                    }
                    outputLog("onPreparedinstance : " + ZenbeRixVideoPlayerImpl.this);
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "onPreparedinstance : " + ZenbeRixVideoPlayerImpl.this);
                    for (OnPrepareListener l : onPrepareListenerList) {
                        l.onPrepare();
                    }
                    if (!autoPlay) {
                        pause();
                    }
                    break;
                // Completion: each playing-time listener gets the duration as both position and
                // total, for example 3600 and 3600, so progress shows as finished. The seek target
                // is cleared and the break point saved.
                case -99016:
                    for (OnPlayingTimeChangeListener listener : playingTimeChangeListenerList) {
                        int duration = internalPlayer.getDuration() / 1000;
                        listener.onPlayingTimeChange(duration, duration);
                    }
                    seekingTime = -1;
                    /* 播放结束时立即更新断点续播 */
                    memoryHelperUpdateImmediately();
                    outputLog("play complete");
                    BJFileLog.d(ZenbeRixVideoPlayerImpl.class, "play complete");
                    break;
            }
            if (bundle != null) {
                bundle.clear();
            }
        }
    };

    /**
     * Set when a size arrives with no view bound. bindPlayerView uses it, together with mViewWidth
     * and mViewHeight, and clears it.
     */
    private boolean mViewUpdateSize = false;
    private int mViewWidth;
    private int mViewHeight;
    private TelephonyManager telephonyManager;
    /**
     * Call-state listener, created once on the main thread and unregistered in release().
     */
    private MyPhoneListener myPhoneListener = null;
    private final Context context;
    private final Handler uiHandler;
    private CustomParams customParams;
    private ZenbeRixPlayerView playerView;
    /**
     * Current internal player; only initPlayer assigns a new one.
     */
    private IPlayer internalPlayer;
    /**
     * Current source; each setup call replaces it and release() sets it to null.
     */
    private DataSource dataSource;
    /**
     * Null until enableBreakPointMemory is called; without it, no position is saved or restored.
     */
    private BreakPointMemoryHelper breakPointMemoryHelper;

    /**
     * Defaults to true, so lifecycle pauses do not stop playback unless it is turned off.
     */
    private boolean supportBackgroundAudio = true;
    /**
     * Set in onPause to whether the player was STARTED, and read by onResume.
     */
    private boolean needPlayWhenResumedFromBackground = false;
    private boolean supportLooping = false;
    /**
     * Set by reset() and cleared on the next STARTED status, which runs postResume.
     */
    private boolean internalPosResumeSetting = false;

    private boolean autoPlay = true;

    /**
     * Remote flag set after the first frame; it gates network detection on general errors.
     */
    private boolean isNetworkDetect = false;

    private float playRate = 1f;
    /**
     * Pending seek target in whole seconds; -1 means none.
     */
    private int seekingTime = -1;
    private final PlayerDataLoader playerInfoLoader;
    private final InternalTimerCounter timerCounter;
    /**
     * Time in milliseconds of the first general failure since the last first-frame report; 0 means
     * none.
     */
    private long beginTime = 0;

    private PlayerStatisticsHelper statisticsHelper;
    private final PlayerType playerType;
    private CacheProgressTask cacheProgressTask;
    private final OnlineStreamDataSourceHelper onlineStreamDataSourceHelper;

    /**
     * Null until setPreferredDefinitions is called; copied into each new data source.
     */
    private Iterable<VideoDefinition> preferredDefinitions;

    private Disposable loadOnlineStreamDisposable;

    private Disposable disposableOfRequestLowFlow;

    private Disposable disposableOfEnableHttpDnsSmallFlow;

    /**
     * Last error message, kept with errorCode until reset() or release() clears both.
     */
    private String errorMsg;
    private int errorCode;

    private Disposable disposableOfDownloadSignalFile;

    private OnNetworkDetectListener networkDetectListener;

    private OnLogReportListener onPlayerReportListener;

    private OnTokenInvalidListener tokenInvalidListener;

    /**
     * Copy-on-write lists let each dispatch loop iterate a snapshot, so listeners can be added or
     * removed during a callback or from other threads without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<OnPlayerErrorListener> errorListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnPlayerStatusChangeListener> statusChangeListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnPlayingTimeChangeListener> playingTimeChangeListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnBufferedUpdateListener> onBufferingUpdateListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnBufferingListener> onBufferingListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnSeekCompleteListener> onSeekCompleteListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnSpeedChangeListener> onSpeedListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnCacheProgressChangeListener> onCacheProgressChangeListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnCacheInitListener> onCacheInitListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnVideoSignalInitListener> onVideoSignalInitListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnPrepareListener> onPrepareListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnFirstFrameListener> onFirstFrameListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnCacheInfoListener> onCacheInfoListenerList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnReReportListener> reReportListenerList = new CopyOnWriteArrayList<>();

}
