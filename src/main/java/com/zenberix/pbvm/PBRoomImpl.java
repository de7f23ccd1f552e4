/*
 * Builds a playback room around a video player: it holds the entry parameters, one SAEngine that
 * replays the recorded signal, and one PBSDKContextImpl from which the chat, document list, shape
 * and PPT view models are made. bindVideoPlayer must run before enterRoom, which throws otherwise.
 * Binding feeds the player's time, signal-ready and seek events into the SAEngine so its position
 * follows playback. enterRoom copies the parameters into the player's CustomParams and then picks
 * one setup call by the concrete video info type, in one case only after a network request.
 * quitRoom destroys the chat view model and the SAEngine and disposes that request.
 */
package com.zenberix.pbvm;

import com.zenberix.livecore.context.LPConstants;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.valravia.android.zenberix_network.request.PostRequest;
import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.chat.LPChatViewModel;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.CacheParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.GTPlaybackParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.HKDirectInfoParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.PathParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.pbvm.ppt.LPPPTView;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.pbvm.ppt.vm.PPTVM;
import com.zenberix.pbvm.ppt.vm.ShapeVM;
import com.zenberix.pbvm.ppt.vm.impl.LPDocListViewModel;
import com.zenberix.pbvm.ppt.vm.impl.LPPPTViewModel;
import com.zenberix.pbvm.ppt.vm.impl.LPShapeViewModel;
import com.zenberix.pbvm.room.IRoomServer;
import com.zenberix.sae.SAEngine;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.bean.OldVideoInfo;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnVideoSignalInitListener;
import com.zenberix.wzzbvideoplayer.util.DataUtil;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PBRoomImpl implements PBRoom {
    private final String TAG = PBRoomImpl.class.getSimpleName();

    /**
     * Used to tie the player to an activity lifecycle and handed to the SDK context.
     */
    private Context context;

    private PBRoomImpl() {

    }

    /**
     * The same SAEngine reference is given to the SDK context, so the room server it builds later
     * works on the engine this room drives.
     */
    private PBRoomImpl(Context context, IVideoInfoParams params) {
        this.currentParams = params;
        this.context = context;
        this.mSAEngine = new SAEngine();
        mPBSDKContext = new PBSDKContextImpl(context, mSAEngine);
    }

    /**
     * The only way to get an instance, because both constructors are private.
     */
    public static PBRoom createPBRoom(Context context, IVideoInfoParams params){
        return new PBRoomImpl(context, params);
    }

    private ZenbeRixVideoPlayer videoPlayer;

    @Override
    public void bindVideoPlayer(ZenbeRixVideoPlayer player) {
        this.videoPlayer = player;
        // 状态监听
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getLifecycle().addObserver(player);
        }
        // Each time tick moves the engine to the current time. The null check matters because
        // quitRoom sets mSAEngine to null while the player can still report.
        player.addOnPlayingTimeChangeListener((currentTime, totalTime) -> {
            if (mSAEngine != null) {
                mSAEngine.updatePosition(currentTime);
            }
        });

        player.addOnVideoSignalInitListener(new OnVideoSignalInitListener() {
            @Override
            public void onVideoSignalInitSuccess(File signalPath, File pptPath) {
                // Local PPT images are indexed only for offline playback; otherwise pptMap keeps
                // its earlier value, which is null if nothing was loaded before.
                if (currentParams.getVideoInfoParams().isOffline()) {
                    loadPPTMap(pptPath);
                }

                if (mSAEngine != null) {
                    // A null appGroupId is sent to the engine as "0".
                    mSAEngine.prepare(signalPath,
                            player.getCustomParams().groupId,
                            player.getCustomParams().appGroupId == null ? "0" : player.getCustomParams().appGroupId);
                }
            }

            @Override
            public void onVideoSignalInitFailed(long code, String message) {

            }
        });
        // After a seek the engine jumps to the player's position at once instead of waiting for
        // the next time tick.
        player.addOnSeekCompleteListener(() -> {
            if (mSAEngine != null) {
                mSAEngine.seekTo(player.getCurrentPosition());
            }
        });
    }

    @Override
    public ZenbeRixVideoPlayer getZenbeRixVideoPlayer() {
        return videoPlayer;
    }

    private List<String> allFiles;

    private Map<String, String> pptMap;

    /**
     * Rebuilds allFiles and pptMap on each call, mapping file name to absolute path for .png and
     * .jpg entries only, with a case-sensitive suffix test. For example "3.jpg" in /a/ppt maps to
     * "/a/ppt/3.jpg", while "3.JPG" and "notes.txt" are skipped. listFiles returns null for a path
     * that is not a readable directory; the loop guard then leaves both collections empty.
     */
    private void loadPPTMap(File pptPath) {
        if (pptPath == null) {
            return;
        }
        allFiles = new ArrayList<>();
        pptMap = new HashMap<>();
        File[] files = pptPath.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            allFiles.add(files[i].getName());
        }
        for (int i = 0; i < allFiles.size(); i++) {
            String fileName = allFiles.get(i);
            if (!TextUtils.isEmpty(fileName) && (fileName.endsWith(".png") || fileName.endsWith(".jpg"))) {
                File pptFile = new File(pptPath, fileName);
                pptMap.put(pptFile.getName(), pptFile.getAbsolutePath());
            }
        }
    }

    @Override
    public void enterRoom() {
        // Order rule: the player must be bound first, because its setup methods are called below.
        if (null == videoPlayer) {
            throw new IllegalArgumentException("must bind player before enterRoom");
        }

        if (currentParams == null) {
            throw new IllegalArgumentException("request params == null");
        }

        VideoInfoParams videoInfoParams = currentParams.getVideoInfoParams();

        // CustomParams are set before any setup call, so the signal-ready listener can read
        // groupId and appGroupId from them.
        videoPlayer.setCustomParams(createCustomParams(currentParams));

        // The type is checked on the inner video info params. When no branch matches, the player
        // is not set up.
        if (videoInfoParams instanceof GTPlaybackParams) {
            if (videoInfoParams.isOffline()) {
                videoPlayer.setupWithPath(videoInfoParams.getVideoPath(), videoInfoParams.getSignal());
            } else {
                // Entity type "2" selects setup by video id and any other value selects setup by
                // room number. The type must not be null here, since equals is called on it.
                if (videoInfoParams.getEntityType().equals("2")) {
                    videoPlayer.setupWithVideoId(videoInfoParams.getSign(),
                            videoInfoParams.getPartnerId(),
                            videoInfoParams.getVideoId(),
                            videoInfoParams.getUserNumber(),
                            videoInfoParams.getTimeStamp(),
                            videoInfoParams.getExpiresIn(),
                            videoInfoParams.isEncrypted(),
                            String.valueOf(videoInfoParams.getSessionId()),
                            videoInfoParams.getSubRoomNumber()
                    );

                } else {
                    videoPlayer.setupWithRoomId(videoInfoParams.getSign(),
                            videoInfoParams.getPartnerId(),
                            videoInfoParams.getEntityNumber(),
                            videoInfoParams.getUserNumber(),
                            videoInfoParams.getTimeStamp(),
                            videoInfoParams.getExpiresIn(),
                            videoInfoParams.isEncrypted(),
                            String.valueOf(videoInfoParams.getSessionId()),
                            videoInfoParams.getSubRoomNumber()
                    );
                }
            }
        } else if (videoInfoParams instanceof HKDirectInfoParams) {
            // When needReq is true the player is set up later, in the success callback of
            // getDownloadInfo, not in this call.
            boolean needReq = ((HKDirectInfoParams) videoInfoParams).needReq();
            if (needReq) {
                getDownloadInfo();
            } else {
                videoPlayer.setupWithDirectVideoItem(((HKDirectInfoParams) videoInfoParams).getCurrentItem());
            }
        } else if (videoInfoParams instanceof PathParams) {
            videoPlayer.setupWithPath(videoInfoParams.getVideoPath(), videoInfoParams.getSignal());
        } else if (videoInfoParams instanceof CacheParams) {
            videoPlayer.setupWithEntity(videoInfoParams.getEntityNumber(), videoInfoParams.getUserNumber(),
                    String.valueOf(videoInfoParams.getSessionId()));
        }
    }

    /**
     * Merges the business and video info parameters into one CustomParams and fills in defaults: a
     * null summary or title becomes "", a null playBackVersion becomes "v2", and a startTime of 0
     * becomes -1, while 30 stays 30. isVideoClass uses the same "2" test as enterRoom.
     */
    private CustomParams createCustomParams(IVideoInfoParams params) {
        CustomParams mCustomParams = new CustomParams();
        BIZParams bizParams = params.getBIZParams();
        VideoInfoParams videoInfoParams = params.getVideoInfoParams();
        mCustomParams.entityType = videoInfoParams.getEntityType();
        mCustomParams.courseType = bizParams.courseType;
        mCustomParams.courseNumber = bizParams.courseNumber;
        mCustomParams.duration = videoInfoParams.getDuration();
        mCustomParams.entityNumber = videoInfoParams.getEntityNumber();
        mCustomParams.isFreeCourse = bizParams.isFreeCourse;
        mCustomParams.isOffline = videoInfoParams.isOffline();
        mCustomParams.lessonId = bizParams.lessonId;
        mCustomParams.partnerId = videoInfoParams.getPartnerId();
        mCustomParams.canMarkPoint = bizParams.canMarkPoint;
        mCustomParams.sessionId = String.valueOf(videoInfoParams.getSessionId());
        mCustomParams.summary = bizParams.summary == null ? "" : bizParams.summary;
        mCustomParams.title = bizParams.title == null ? "" : bizParams.title;
        mCustomParams.subRoomNumber = videoInfoParams.getSubRoomNumber();
        mCustomParams.userNumber = videoInfoParams.getUserNumber();
        mCustomParams.playBackVersion = bizParams.playBackVersion == null ? "v2" : bizParams.playBackVersion;
        mCustomParams.startTime = videoInfoParams.startTime == 0 ? -1 : videoInfoParams.startTime;
        mCustomParams.videoId = videoInfoParams.getVideoId();
        mCustomParams.sessionTitle = bizParams.sessionTitle;
        mCustomParams.bigRoomNumber = videoInfoParams.getBigRoomId();
        mCustomParams.isShowShare = bizParams.isShowShare;
        mCustomParams.isShowTopCatalog = bizParams.isShowTopCatalog;
        mCustomParams.isShowEmoji = bizParams.isShowEmoji;
        mCustomParams.isShowMark = bizParams.isShowMark;
        mCustomParams.isShowLabel = bizParams.isShowLabel;
        mCustomParams.appGroupId = bizParams.appGroupId;
        mCustomParams.isVideoClass = videoInfoParams.getEntityType().equals("2");
        return mCustomParams;
    }

    /**
     * Posts the entity, encryption, partner and sign fields with end_type "4", and adds ev="1"
     * only when is_encrypted is exactly "1". The host is picked from HOSTS_WEB by the player
     * environment's type index. The path is getDownloadInfoV2 for HK partners and
     * getPlaybackInfoV2 for all others. The Disposable is kept so quitRoom can cancel the request.
     */
    public void getDownloadInfo() {
        if (currentParams == null) {
            return;
        }
        HashMap<String, String> downloadInfoParamsMap = new HashMap<>();
        downloadInfoParamsMap.put("entity_number", currentParams.getVideoInfoParams().getEntityNumber());
        downloadInfoParamsMap.put("entity_type", currentParams.getVideoInfoParams().getEntityType());
        downloadInfoParamsMap.put("is_encrypted", currentParams.getVideoInfoParams().isEncrypted());
        downloadInfoParamsMap.put("partner_id", currentParams.getVideoInfoParams().getPartnerId());
        downloadInfoParamsMap.put("sign", currentParams.getVideoInfoParams().getSign());
        downloadInfoParamsMap.put("end_type", "4");
        if (!TextUtils.isEmpty(currentParams.getVideoInfoParams().isEncrypted()) && currentParams.getVideoInfoParams().isEncrypted().equals("1")) {
            downloadInfoParamsMap.put("ev", "1");
        }
        disposableOfLoadVideoInfo = OkCore.<OldVideoInfo>post(HostConfig.HOSTS_WEB[PlayerConstants.PLAYER_ENV.getType()] +
                (currentParams.getVideoInfoParams().partnerType == LPConstants.PartnerType.HK ? "/web/playback/getDownloadInfoV2" : "/web/playback/getPlaybackInfoV2"))
                .param(downloadInfoParamsMap).converter(new JsonConvert<>(OldVideoInfo.class)).execute(new OkResSubscribe<OldVideoInfo>() {
                    // Converts the in-class, post-class and pre-class items onto the
                    // HKDirectInfoParams and then sets the player up with its current item. The
                    // casts rely on currentParams still holding HKDirectInfoParams when the
                    // response arrives.
                    @Override
                    public void onSuccess(OldVideoInfo data) {
                        ((HKDirectInfoParams) currentParams.getVideoInfoParams()).inClass = DataUtil.convertToNewVideoItem(data.inClass, currentParams.getVideoInfoParams());
                        ((HKDirectInfoParams) currentParams.getVideoInfoParams()).postClass = DataUtil.convertToNewVideoItem(data.postClass, currentParams.getVideoInfoParams());
                        ((HKDirectInfoParams) currentParams.getVideoInfoParams()).preClass = DataUtil.convertToNewVideoItem(data.preClass, currentParams.getVideoInfoParams());
                        videoPlayer.setupWithDirectVideoItem(((HKDirectInfoParams) currentParams.getVideoInfoParams()).getCurrentItem());
                    }

                    @Override
                    public void onFailed(long code, String message) {

                    }

                    // Reported as the player reports a failed video info request, so its error
                    // listeners learn that the player can't be set up.
                    @Override
                    protected void onFailed(boolean serverError, long code, String message) {
                        // The failure reaches the player only when it implements
                        // OnDataSourceStateChangeListener.
                        if (videoPlayer instanceof OnDataSourceStateChangeListener) {
                            ((OnDataSourceStateChangeListener) videoPlayer).onDataSourceMakeFailed(serverError, code, message);
                        }
                    }
                });
    }

    /**
     * Created once in the constructor and shared by every view model and the room server built
     * from this room.
     */
    private volatile PBSDKContext mPBSDKContext;
    private ChatVM mChatVM;
    private DocListVM mDocListVM;
    /**
     * Holds the pending download info request, if any.
     */
    private Disposable disposableOfLoadVideoInfo;
    private IVideoInfoParams currentParams;
    private SAEngine mSAEngine;

    @Override
    public ChatVM getChatVM() {
        // Created lazily and reused until quitRoom clears it; the next call after that builds a
        // new one.
        if (mChatVM == null) {
            mChatVM = new LPChatViewModel(mPBSDKContext);
        }
        return mChatVM;
    }

    @Override
    public IRoomServer getPBRoomServer() {
        // The server is built lazily inside the SDK context, with the same SAEngine.
        return mPBSDKContext.getRoomServer();
    }

    @Override
    public void quitRoom() {
        // After this, getChatVM builds a fresh view model. The engine stays null, so every engine
        // call guarded by a null check is skipped.
        if (mChatVM != null) {
            mChatVM.destroy();
            mChatVM = null;
        }
        if (null != mSAEngine) {
            mSAEngine.destroy();
            mSAEngine = null;
        }

        LPRxUtils.dispose(disposableOfLoadVideoInfo);
    }

    @Override
    public DocListVM getDocListVM() {
        // One document list view model is shared by every shape and PPT view model this room
        // creates.
        if (mDocListVM == null) {
            mDocListVM = new LPDocListViewModel(mPBSDKContext);
        }
        return mDocListVM;
    }

    @Override
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener) {
        // Each call returns a new shape view model bound to the shared document list.
        return new LPShapeViewModel(mPBSDKContext, getDocListVM(), listener);
    }

    @Override
    public PPTVM newPPTVM(LPPPTView v) {
        // Each call returns a new PPT view model for the given view, bound to the shared document
        // list.
        return new LPPPTViewModel(v, mPBSDKContext, getDocListVM());
    }

    @Override
    public boolean isOffline() {
        // Requires a bound player; it reads the player's offline flag, not the parameters.
        return videoPlayer.isOffline();
    }

    /**
     * Only swaps the parameters and clears the engine; no player setup is re-run here. mSAEngine
     * must not have been destroyed by quitRoom, because there is no null check.
     */
    @Override
    public void reset(IVideoInfoParams params) {
        this.currentParams = params;
        mSAEngine.clear();
    }

    @Override
    public void setTaOnly(boolean taOnly) {
        if (null != mSAEngine) {
            mSAEngine.setTaOnly(taOnly);
        }
    }

    /**
     * Returns null until an offline signal-ready event has indexed a PPT folder.
     */
    @Override
    public Map<String, String> tryLocalPPTFile() {
        return pptMap;
    }

    @Override
    public void memoryHelperUpdateImmediately() {
        if (videoPlayer != null) {
            videoPlayer.memoryHelperUpdateImmediately();
        }
    }
}
