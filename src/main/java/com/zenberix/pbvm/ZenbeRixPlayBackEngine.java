/*
 * Builds one configured video player from a list of video-info entries. A flat list comes from
 * setDataSet or setParams, and setChaptersParams flattens chapters in order. resetHKParams and
 * resetChapterParams replace the active list after copying preClass, inClass and postClass from
 * matching cached entries. load picks the entry to play, copies its video and business fields into
 * a CustomParams, then calls the player setup method that matches the entry's concrete params
 * type. getGroupIndex and getChildIndex map an entityNumber back to a chapter and a position
 * inside it.
 */
package com.zenberix.pbvm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.dns.ZenbeRixDns;
import com.zenberix.live.infs.log.rock.Rock;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.pbvm.models.IChapterModel;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.CacheParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.GTPlaybackParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.HKDirectInfoParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.PathParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.pbvm.utils.RockUtils;
import com.zenberix.wzzbvideoplayer.VideoPlayerFactory;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.player.PlayerType;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that owns the one ZenbeRixVideoPlayer and the playlist it plays from. setApplication
 * must run before load, since load calls the player without a null check. Call order is set-list,
 * then optional reset, then load.
 */
public class ZenbeRixPlayBackEngine {

    /**
     * Set only by setChaptersParams and resetChapterParams. While it is null, getGroupIndex and
     * getChildIndex both return 0.
     */
    private List<IChapterModel> chaptersParams;
    /**
     * items is the list load picks from. cacheParams is written only by setDataSet, setParams and
     * setChaptersParams. The reset methods leave it alone, so resetHKParams always compares against
     * the last list set by one of those three.
     */
    private List<IVideoInfoParams> items, cacheParams;

    /**
     * Stays null until setApplication runs; setSupportBackgroundAudio uses that null to decide
     * whether to store its flag or forward it.
     */
    private ZenbeRixVideoPlayer player;
    /**
     * Created on the first getInstance call; no shown code clears it.
     */
    private static ZenbeRixPlayBackEngine INSTANCE;
    // 默认不支持后台音频
    private boolean isSupportBackgroundAudio = false;
    /**
     * Read only in setApplication, so it must be changed before that call to have any effect. When
     * false, DovPlayer is chosen whatever the stored preference says.
     */
    public static boolean isSupportijk = true;

    private ZenbeRixPlayBackEngine() {
        // Records the step13 timestamp once, when the singleton is first built.
        PlayerStatisticsHelper.saveStep("step13", System.currentTimeMillis());
    }

    public static ZenbeRixPlayBackEngine getInstance() {
        if (INSTANCE== null) {
            INSTANCE = new ZenbeRixPlayBackEngine();
        }
        return INSTANCE;
    }

    private boolean getIsDovPlayerOpen(Context context) {
        // A missing key reads as true, so DovPlayer is chosen unless the preference was stored as
        // false; only the null branch returns false.
        SharedPreferences dev_info = context.getSharedPreferences("rock_Info", Context.MODE_PRIVATE);
        if (dev_info != null) {
            return dev_info.getBoolean("isDovPlayerOpen", true);
        }
        return false;
    }

    /**
     * 设置Application
     *
     * @param application
     */
    public void setApplication(Application application) {
        // When isSupportijk is true and the preference is false, null is passed to the builder as
        // the player type.
        PlayerType playerType = null;
        if (isSupportijk) {
            RockUtils.initWzPlayerDovSwitch(application);
            Log.d("rock", "setApplication: " + RockUtils.isDovPlayerOpen);
            playerType = getIsDovPlayerOpen(application) ? PlayerType.DovPlayer : null;
        } else {
            playerType = PlayerType.DovPlayer;
            Log.d("ijk", "setApplication: ");
        }
        // Each call builds a new player and replaces the reference. Breakpoint play is always on,
        // and background audio takes the value stored before this call.
        this.player = new VideoPlayerFactory.Builder()
                .setContext(application)
                .setSupportBreakPointPlay(true)
                .setSupportBackgroundAudio(isSupportBackgroundAudio)
                .setPlayerType(playerType)
                .build();
    }


    /**
     * 是否后台播放音频
     *
     * @param isSupport true:后台播放   false：不后台播放
     */
    public void setSupportBackgroundAudio(Boolean isSupport) {
        // Once a player exists, the flag goes straight to it and the field is left unchanged, so a
        // later setApplication builds with the older stored value.
        if (player != null) {
            player.supportBackgroundAudio(isSupport);
        } else {
            isSupportBackgroundAudio = isSupport;
        }
    }

    /**
     * 设置视频信息数据集
     *
     * @param items
     */
    public void setDataSet(List<IVideoInfoParams> items) {
        // items and cacheParams point to the same list object, so a change made through one is
        // seen through the other.
        this.items = items;
        this.cacheParams = items;
    }

    /**
     * 设置视频信息参数
     *
     * @param params
     */
    public void setParams(List<IVideoInfoParams> params) {
        this.cacheParams = params;
        this.items = params;
    }

    /**
     * 设置视频信息参数
     *
     * @param params
     */
    public void setChaptersParams(List<IChapterModel> params) {
        this.chaptersParams = params;
        // Flattens the chapters in order into a new items list, which also becomes the cache for
        // resetChapterParams. Chapters with a null or empty list are skipped.
        items = new ArrayList<>();
        // params must be non-null, because it is iterated without a check.
        for (IChapterModel chapterModel : chaptersParams) {
            if (null != chapterModel.getParamsLists() && chapterModel.getParamsLists().size() > 0) {
                items.addAll(chapterModel.getParamsLists());
            }
        }
        cacheParams = items;
    }


    //根据entityNumber找 groupIndex
    public int getGroupIndex(String entityNumber) {
        // Returns the chapter index of the first entry whose entityNumber matches. For chapters
        // [[a,b],[c]], "c" gives 1. A miss also returns 0, the same as a hit in the first chapter.
        if (chaptersParams != null) {
            for (int i = 0; i < chaptersParams.size(); i++) {
                for (int j = 0; chaptersParams.get(i).getParamsLists() != null && j < chaptersParams.get(i).getParamsLists().size(); j++) {
                    // equals is called on each stored entityNumber, so every entry needs a
                    // non-null one; a null argument simply finds no match.
                    if (chaptersParams.get(i).getParamsLists().get(j).getVideoInfoParams().getEntityNumber().equals(entityNumber)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }
    //根据entityNumber找 childIndex
    public int getChildIndex(String entityNumber) {
        // Returns the position inside the chapter, not inside the flattened items list. For
        // [[a,b],[c]], "b" gives 1 and "c" gives 0, while "c" sits at flattened index 2.
        if (chaptersParams != null) {
            for (int i = 0; i < chaptersParams.size(); i++) {
                for (int j = 0; chaptersParams.get(i).getParamsLists() != null && j < chaptersParams.get(i).getParamsLists().size(); j++) {
                    if (chaptersParams.get(i).getParamsLists().get(j).getVideoInfoParams().getEntityNumber().equals(entityNumber)) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 刷新参数
     *
     * @param params
     */
    public void resetChapterParams(List<IChapterModel> params) {
        // Rebuilds the flat list the same way as setChaptersParams, but passes it to
        // resetHKParams. The new list becomes items, and cacheParams keeps the previous list.
        this.chaptersParams = params;
        List<IVideoInfoParams> items = new ArrayList<>();
        for (IChapterModel chapterModel : chaptersParams) {
            if (null != chapterModel.getParamsLists() && chapterModel.getParamsLists().size() > 0) {
                items.addAll(chapterModel.getParamsLists());
            }
        }
        resetHKParams(items);
    }

    public void setOnHttpDnsLookUpCallback(ZenbeRixDns.OnHttpDnsLookUpCallback callback) {
        // Forwards the callback to the shared OkCore instance, so it affects that network core and
        // not only this engine.
        OkCore.getInstance().setOnHttpDnsLookUpCallback(callback);
    }

    /**
     * 设置直播参数
     *
     * @param params
     */
    public void resetHKParams(List<IVideoInfoParams> params) {
        // cacheParams must already be set by setDataSet, setParams or setChaptersParams, because it
        // is iterated without a check. An entry is updated only when both sides are
        // HKDirectInfoParams and share a non-empty entityNumber.
        for (IVideoInfoParams paramsTemp : params) {
            // Every new entry is checked against every cached entry. If several cached entries
            // match, each one overwrites the last, so the last match wins.
            for (IVideoInfoParams cachedParamsTemp : cacheParams) {
                if (!TextUtils.isEmpty(cachedParamsTemp.getVideoInfoParams().getEntityNumber())
                        && cachedParamsTemp.getVideoInfoParams().getEntityNumber().equals(paramsTemp.getVideoInfoParams().getEntityNumber())
                        && paramsTemp.getVideoInfoParams() instanceof HKDirectInfoParams
                        && cachedParamsTemp.getVideoInfoParams() instanceof HKDirectInfoParams) {
                    //把老的进入教室，上课中，下课后的信息，直接赋值过去
                    ((HKDirectInfoParams) paramsTemp.getVideoInfoParams()).preClass = ((HKDirectInfoParams) cachedParamsTemp.getVideoInfoParams()).preClass;
                    ((HKDirectInfoParams) paramsTemp.getVideoInfoParams()).inClass = ((HKDirectInfoParams) cachedParamsTemp.getVideoInfoParams()).inClass;
                    ((HKDirectInfoParams) paramsTemp.getVideoInfoParams()).postClass = ((HKDirectInfoParams) cachedParamsTemp.getVideoInfoParams()).postClass;
                }
            }
        }
        // Only items changes here; cacheParams still holds the list it was compared against.
        this.items = params;
    }

    public void load() {
        IVideoInfoParams params = null;
        // A null list returns before the statistics are reset.
        if (items == null) return;
        // Runs before an entry is chosen, so an empty list still clears the recorded steps.
        enterRoomReportStart();

        // The loop has no break, so the last isDefPlay entry wins: for A(def), B, C(def), C is
        // played.
        for (IVideoInfoParams p : items) {
            if (p.getVideoInfoParams().isDefPlay) {
                params = p;
            }
        }

        // With no default entry the first entry is used. An empty list returns without touching
        // the player.
        if (params == null) {
            if (items.size() > 0)
                params = items.get(0);
            if (params == null) return;
        }
        VideoInfoParams videoInfoParams = params.getVideoInfoParams();
        BIZParams bizParams = params.getBIZParams();
        CustomParams customParams = new CustomParams();

        customParams.entityType = videoInfoParams.getEntityType();
        customParams.courseType = bizParams.courseType;
        customParams.courseNumber = bizParams.courseNumber;
        customParams.duration = videoInfoParams.getDuration();
        customParams.entityNumber = videoInfoParams.getEntityNumber();
        customParams.isFreeCourse = bizParams.isFreeCourse;
        customParams.isOffline = videoInfoParams.isOffline();
        customParams.lessonId = bizParams.lessonId;
        customParams.partnerId = videoInfoParams.getPartnerId();
        customParams.canMarkPoint = bizParams.canMarkPoint;
        customParams.sessionId = String.valueOf(videoInfoParams.getSessionId());
        // A null summary or title becomes "", and a null playBackVersion becomes "v2".
        customParams.summary = bizParams.summary == null ? "" : bizParams.summary;
        customParams.title = bizParams.title == null ? "" : bizParams.title;
        customParams.subRoomNumber = videoInfoParams.getSubRoomNumber();
        customParams.userNumber = videoInfoParams.getUserNumber();
        customParams.playBackVersion = bizParams.playBackVersion == null ? "v2" : bizParams.playBackVersion;
        customParams.sessionTitle = bizParams.sessionTitle;
        // A startTime of 0 is passed on as -1; any other value is passed unchanged.
        customParams.startTime = videoInfoParams.startTime == 0 ? -1 : videoInfoParams.startTime;
        customParams.videoId = videoInfoParams.getVideoId();
        customParams.bigRoomNumber = videoInfoParams.getBigRoomId();
        customParams.isShowShare = bizParams.isShowShare;
        customParams.isShowTopCatalog = bizParams.isShowTopCatalog;
        customParams.isShowEmoji = bizParams.isShowEmoji;
        customParams.isShowLabel = bizParams.isShowLabel;
        customParams.isShowMark = bizParams.isShowMark;
        customParams.appGroupId = bizParams.appGroupId;
        // entityType must be non-null. The same "2" test at the GT branch chooses video-id setup
        // over room-id setup.
        customParams.isVideoClass = videoInfoParams.getEntityType().equals("2");
        // The custom params go to the player before any setup call, and they are still set when no
        // branch below matches.
        player.setCustomParams(customParams);
        Rock.INSTANCE.setUserId(videoInfoParams.getUserNumber());
        // The GTPlaybackParams check comes first. An offline GT entry is set up by path, the same
        // way as PathParams.
        if (videoInfoParams instanceof GTPlaybackParams) {
            if (videoInfoParams.isOffline()) {
                player.setupWithPath(videoInfoParams.getVideoPath(), videoInfoParams.getSignal());
            } else {
                if (videoInfoParams.getEntityType().equals("2")) {
                    player.setupWithVideoId(videoInfoParams.getSign(), videoInfoParams.getPartnerId(), videoInfoParams.getVideoId(),
                            videoInfoParams.getUserNumber(), videoInfoParams.getTimeStamp(),
                            videoInfoParams.getExpiresIn(), videoInfoParams.isEncrypted(),
                            String.valueOf(videoInfoParams.getSessionId()), videoInfoParams.getSubRoomNumber());
                } else {
                    player.setupWithRoomId(videoInfoParams.getSign(), videoInfoParams.getPartnerId(), videoInfoParams.getEntityNumber(),
                            videoInfoParams.getUserNumber(), videoInfoParams.getTimeStamp(), videoInfoParams.getExpiresIn(), videoInfoParams.isEncrypted(),
                            String.valueOf(videoInfoParams.getSessionId()), videoInfoParams.getSubRoomNumber());
                }
            }
        } else if (videoInfoParams instanceof HKDirectInfoParams) {
            // An HK entry plays its current item, which may differ from the stored preClass,
            // inClass and postClass data.
            player.setupWithDirectVideoItem(((HKDirectInfoParams) videoInfoParams).getCurrentItem());
        } else if (videoInfoParams instanceof PathParams) {
            player.setupWithPath(videoInfoParams.getVideoPath(), videoInfoParams.getSignal());
        } else if (videoInfoParams instanceof CacheParams) {
            // A cached entry is set up by entity number, user number and session id only.
            player.setupWithEntity(videoInfoParams.getEntityNumber(), videoInfoParams.getUserNumber(), String.valueOf(videoInfoParams.getSessionId()));
        }
    }

    //===================================埋点===================================

    /**
     * 进入教室开始,播放开始计时
     */
    private void enterRoomReportStart() {
        // Every load starts a fresh timing run: the first-report flag is set, old steps are
        // cleared, and step0 is recorded.
        PlayerStatisticsHelper.isFirstReport = true;
        PlayerStatisticsHelper.clearStep();
        PlayerStatisticsHelper.saveStep("step0", System.currentTimeMillis());
    }

    /**
     * 获取播放器SDK
     *
     * @return
     */
    public ZenbeRixVideoPlayer getPlayer() {
        return this.player;
    }

    /**
     * 获取当前数据源
     *
     * @return
     */
    public List<IVideoInfoParams> getParams() {
        // Returns the live list, not a copy, so changes made by the caller affect the next load.
        return this.items;
    }

    /**
     * 获取当前章节数据
     *
     * @return
     */
    public List<IChapterModel> getChaptersParams() {
        return chaptersParams;
    }

    /**
     * 重置数据列表
     *
     * @param params
     */
    public void resetParams(List<IVideoInfoParams> params) {
        // Replaces items only; cacheParams and chaptersParams are kept.
        this.items = params;
    }

    /**
     * 清除数据项
     */
    public void resetParams() {
        // After this, load returns at once until a new list is set.
        this.items = null;
    }


}
