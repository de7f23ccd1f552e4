/*
 * Holds the global playback configuration and registry of host callbacks in static fields, and
 * launches LiveBackActivity. A host calls setLiveBackParam, which copies the param's video list
 * and sections into static lists, and registers listeners through the setters. It then calls
 * enterLiveBack(Context) to play the preset list, or enterLiveBack(Context, item, listener), which
 * rebuilds the list from one item after choosing its entity type, sometimes through an
 * asynchronous room-id lookup. The getters read liveBackParam and return fixed defaults when it is
 * null. clear() drops the param, the playlist, the course and every listener but the share
 * listener.
 */
package com.dralania.liveback.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.dralania.liveback.ui.activity.LiveBackActivity;
import com.dralania.liveback.ui.constant.PBConstants;
import com.dralania.liveback.ui.listener.HttpListener;
import com.dralania.liveback.ui.listener.LiveBackCatalogIconListener;
import com.dralania.liveback.ui.listener.LiveBackDownloadIconListener;
import com.dralania.liveback.ui.listener.LiveBackEnterListener;
import com.dralania.liveback.ui.listener.LiveBackIframeOperationActionListener;
import com.dralania.liveback.ui.listener.LiveBackPlayListener;
import com.dralania.liveback.ui.listener.LiveBackQuitListener;
import com.dralania.liveback.ui.listener.LiveBackVideoDecodeListener;
import com.dralania.liveback.ui.listener.OnShareListener;
import com.dralania.liveback.ui.manager.LiveBackPlayHistoryManager;
import com.dralania.liveback.ui.model.LiveBackBlendModel;
import com.dralania.liveback.ui.model.LiveBackCourse;
import com.dralania.liveback.ui.model.LiveBackHistory;
import com.dralania.liveback.ui.model.LiveBackItem;
import com.dralania.liveback.ui.model.LiveBackParam;
import com.dralania.liveback.ui.util.PlayBackInfoLoader;
import com.dralania.liveback.ui.util.ToastUtil;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.player.utils.BJVideoSource;

import java.util.ArrayList;
import java.util.List;

public class LiveBackUiSDK {

    /**
     * Assigned only through setLiveBackParam or cleared by clear(); while it is null every getter
     * below returns its default.
     */
    private static LiveBackParam liveBackParam;
    /**
     * Working playlist. setLiveBackParam copies into it, the item-based enterLiveBack replaces it
     * with a new list holding just that item, and clear() sets it to null.
     */
    private static List<LiveBackItem> videoList;
    /**
     * Blend-course sections copied from the param; clear() leaves this list untouched, so old
     * sections stay until a later param brings non-empty ones.
     */
    private static List<LiveBackBlendModel.Data.Course.Section> sections;
    /**
     * These codes reach LiveBackEnterListener.onLoadError from the early checks in enterLiveBack;
     * errors from the room-id lookup carry their own codes instead.
     */
    public static final int ENTER_PB_ERROR_CODE_EMPTY_LIVE_BACK_PARAM = 1000;
    public static final int ENTER_PB_ERROR_CODE_EMPTY_ROOM_ID = 1001;
    public static final int ENTER_PB_ERROR_CODE_EMPTY_TOKEN = 1002;

    /**
     * Starts as Product, which getDeploy maps to 2, until initPBDeployType changes it.
     */
    public static LPConstants.LPDeployType deployType = LPConstants.LPDeployType.Product;
    protected static LiveBackPlayListener liveBackPlayListener;
    public static LiveBackDownloadIconListener liveBackDownloadIconListener;
    public static LiveBackCatalogIconListener liveBackCatalogIconListener;
    public static LiveBackIframeOperationActionListener liveBackIframeOperationActionListener;

    protected static OnShareListener onShareListener;

    protected static LiveBackCourse course;

    public static LiveBackQuitListener liveBackQuitListener;

    protected static LiveBackVideoDecodeListener liveBackVideoDecodeListener;

    /**
     * Starts the activity only when a param is set and the playlist has at least one item;
     * otherwise it shows a short toast and returns.
     */
    public static void enterLiveBack(Context context) {
        if (liveBackParam == null) {
            Toast.makeText(context, "播放参数为空(LiveBackParam is null)", Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoList == null || videoList.size() <= 0) {
            ToastUtil.makeShortToast(context, "无法播放,播放列表无数据");
            return;
        }

        LiveBackActivity.start(context);
    }

    public static String blendToken;
    /**
     * A room number that begins with this prefix is treated as pure playback without any network
     * lookup, for example "581234" becomes PURE_PLAY_BACK at once.
     */
    public static final String PB_IS_PURE_VIDEO_MARK = "58";
    public static final String PB_IS_PURE_VIDEO = "1";

    /**
     * Checks run in order: param present, then room number non-empty. After that, offline or video
     * items and "58"-prefixed rooms start at once, and any other room is resolved remotely before
     * the activity starts.
     */
    public static void enterLiveBack(final Context context, @NonNull final LiveBackItem item, @NonNull final LiveBackEnterListener listener) {
        if (liveBackParam == null) {
            // context must be non-null here because the error text is read from its resources.
            listener.onLoadError(ENTER_PB_ERROR_CODE_EMPTY_LIVE_BACK_PARAM, context.getResources().getString(R.string.liveback_state_enter_room_empty_live_back_param));
            return;
        }
        // item.playParams must be non-null; a null or empty roomNo fails with code 1001 before the
        // playlist is touched.
        if (TextUtils.isEmpty(item.playParams.roomNo)) {
            listener.onLoadError(ENTER_PB_ERROR_CODE_EMPTY_ROOM_ID, context.getResources().getString(R.string.liveback_state_enter_room_empty_room_id));
            return;
        }

        // Discards any list set by setLiveBackParam; from here until an item is added, the
        // playlist is empty.
        videoList = new ArrayList<>();
        if (item.playParams.isOffline || item.playParams.entityType == PBConstants.EntityType.VIDEO) {
            videoList.add(item);
            enterLiveBack(context);
            return;
        }

        if (item.playParams.roomNo.startsWith(PB_IS_PURE_VIDEO_MARK)) {
            item.playParams.entityType = PBConstants.EntityType.PURE_PLAY_BACK;
            videoList.add(item);
            enterLiveBack(context);
            // The listener is told about completion only after the activity start has been
            // requested.
            listener.onLoadingComplete();
            return;
        }

        // The callback runs later, so the item's entity type and the playlist are only set once
        // the lookup answers.
        PlayBackInfoLoader.getInstance().resolveRoomID(item.playParams.roomNo, new HttpListener<String>() {
            @Override
            public void onSuccess(String id, String data, String code) {
                // An id of "0" selects ordinary PLAY_BACK and any other id selects PURE_PLAY_BACK;
                // id must be non-null, since equals is called on it.
                if (id.equals("0")) {
                    item.playParams.entityType = PBConstants.EntityType.PLAY_BACK;
                } else {
                    item.playParams.entityType = PBConstants.EntityType.PURE_PLAY_BACK;
                }
                videoList.add(item);
                enterLiveBack(context);
                listener.onLoadingComplete();
            }

            @Override
            public void onFailed(int errorNo, String msg, String code) {
                // The loader's error number and message are forwarded unchanged, and the playlist
                // stays empty, so the activity is not started.
                listener.onLoadError(errorNo, msg);
            }
        });

    }

    /**
     * The reference is stored, not copied, so later changes to the param object show through the
     * getters. Lists are copied only when non-empty: if a 3-item param is followed by one with an
     * empty list, videoList still holds the 3 old items.
     */
    public static void setLiveBackParam(LiveBackParam param) {
        liveBackParam = param;
        if (liveBackParam != null && liveBackParam.videoList != null && liveBackParam.videoList.size() > 0) {
            if (videoList == null) {
                videoList = new ArrayList<>();
            }
            // Clearing and refilling keeps the same list object, so anyone holding the reference
            // from getVideoList sees the new items.
            videoList.clear();
            videoList.addAll(liveBackParam.videoList);
        }

        if (liveBackParam != null && liveBackParam.sections != null && liveBackParam.sections.size() > 0) {
            if (sections == null) {
                sections = new ArrayList<>();
            }
            sections.clear();
            sections.addAll(liveBackParam.sections);
        }
    }

    public static void initPBDeployType(LPConstants.LPDeployType type){
        deployType = type;
    }

    public static void setLiveBackPlayListener(LiveBackPlayListener playListener) {
        liveBackPlayListener = playListener;
    }

    public static void setOnShareListener(OnShareListener listener) {
        onShareListener = listener;
    }

    public static void setLiveBackDownloadIconListener(LiveBackDownloadIconListener downloadIconListener) {
        liveBackDownloadIconListener = downloadIconListener;
    }

    public static void setLiveBackCatalogIconListener(LiveBackCatalogIconListener listener) {
        liveBackCatalogIconListener = listener;
    }

    public static void setLiveBackIframeOperationActionListener(LiveBackIframeOperationActionListener listener) {
        liveBackIframeOperationActionListener = listener;
    }

    public static void setLiveBackQuitListener(LiveBackQuitListener listener) {
        liveBackQuitListener = listener;
    }

    public static void setLiveBackVideoDecodeListener(LiveBackVideoDecodeListener listener) {
        liveBackVideoDecodeListener = listener;
    }

    /**
     * Empties the video list inside the param object itself, which the caller that passed the
     * param still holds, before dropping the reference. deployType, sections and onShareListener
     * keep their values.
     */
    public static void clear() {
        if (liveBackParam != null && liveBackParam.videoList != null) {
            liveBackParam.videoList.clear();
        }
        if (videoList != null) {
            videoList.clear();
            videoList = null;
        }

        if (course != null) {
            course = null;
        }

        liveBackParam = null;
        liveBackPlayListener = null;
        liveBackDownloadIconListener = null;
        liveBackCatalogIconListener = null;
        liveBackQuitListener = null;
        liveBackVideoDecodeListener = null;
        liveBackIframeOperationActionListener = null;
    }

    /**
     * Test maps to 0, Beta to 1, and Product or any other type to 2.
     */
    public static int getDeploy() {
        int deploy;
        switch (deployType){
            case Test:
                deploy = 0;
                break;
            case Beta:
                deploy = 1;
                break;
            default:
            deploy = 2;
                break;
        }
        return deploy;
    }

    public static BJVideoSource.VideoSource getVideoSource() {
        // Only WENZAIZHIBO selects ZENBERIX. Every other deploy source uses BAIJIAYUN.
        if(LiveSDK.getDeploySource() == LPConstants.LPDeploySource.WENZAIZHIBO){
            return BJVideoSource.VideoSource.ZENBERIX;
        }
        return BJVideoSource.VideoSource.BAIJIAYUN;
    }

    public static LPConstants.LPDeployType getLPDeployType() {
        return deployType;
    }

    public static long getPartnerId() {
        // With no param, the partner id is 0 and the user and device ids are null.
        return liveBackParam != null ? liveBackParam.partnerId : 0;
    }

    public static String getUserId() {
        return liveBackParam != null ? liveBackParam.userId : null;
    }

    public static String getDeviceId() {
        return liveBackParam != null ? liveBackParam.deviceId : null;
    }

    public static String gettShowBackgroundPlayTip() {
        return liveBackParam != null ? liveBackParam.backgroundPlayTip : null;
    }

    public static int getHubbleEnvironment() {
        return liveBackParam != null ? liveBackParam.hubbleEnvironment : 0;
    }

    public static boolean isOffline() {
        return liveBackParam != null ? liveBackParam.isOffline : false;
    }

    public static boolean isCirclePlay() {
        return liveBackParam != null ? liveBackParam.isCircle : false;
    }

    public static boolean isShowCatalogButton() {
        // With no param, the catalog and download buttons default to shown, HTTPS to on, and
        // background and circle play to off.
        return liveBackParam != null ? liveBackParam.isShowCatalogBtn : true;
    }

    public static boolean isShowDownloadButton() {
        return liveBackParam != null ? liveBackParam.isShowDownloadBtn : true;
    }

    public static boolean isAllowBackgroundPlay() {
        return liveBackParam != null ? liveBackParam.isAllowBackgroundPlay : false;
    }

    public static boolean isUseHttps() {
        return liveBackParam != null ? liveBackParam.useHttps : true;
    }

    public static boolean needVideoDecode() {
        // Depends only on the decode listener, not on the param, so it turns false after clear().
        return liveBackVideoDecodeListener != null;
    }

    public static int getPlayPosition() {
        return liveBackParam != null ? liveBackParam.playPosition : 0;
    }

    public static String getDefaultPlayId() {
        return liveBackParam != null ? liveBackParam.playId : null;
    }

    // a single {row, col} entry, or an empty array when no params are set
    public static int[][] getBlendPlayPosition() {
        if (liveBackParam == null) {
            return new int[0][0];
        }
        // For example, row 2 and column 5 give {{2, 5}}.
        int[][] blendPlayPosition = new int[1][2];
        blendPlayPosition[0][0] = liveBackParam.blendPlayPositionRow;
        blendPlayPosition[0][1] = liveBackParam.blendPlayPositionCol;
        return blendPlayPosition;
    }

    public static List<LiveBackItem> getVideoList() {
        // Returns the shared list itself, so callers can change the playlist through it; the empty
        // fallback is a new list each time and is not kept.
        return videoList != null ? videoList : new ArrayList<LiveBackItem>();
    }

    public static List<LiveBackBlendModel.Data.Course.Section> getBlendVideoList() {
        return sections != null ? sections : new ArrayList<LiveBackBlendModel.Data.Course.Section>();
    }

    public static PBConstants.CourseType getCourseType() {
        // Any course type other than COMMON_COURSE is reported as BLEND_COURSE, and COMMON_COURSE
        // is the result when no param is set.
        return liveBackParam != null ? liveBackParam.courseType == PBConstants.CourseType.COMMON_COURSE
                ? PBConstants.CourseType.COMMON_COURSE : PBConstants.CourseType.BLEND_COURSE : PBConstants.CourseType.COMMON_COURSE;
    }

    public static PBConstants.EntityType getEntityType() {
        return liveBackParam != null ? liveBackParam.entityType : PBConstants.EntityType.PLAY_BACK;
    }

    public static PBConstants.ClientType getClientType() {
        return liveBackParam != null ? liveBackParam.clientType : PBConstants.ClientType.Gsx;
    }

    public static String getCourseNumber() {
        return liveBackParam != null ? liveBackParam.courseNumber : "";
    }

    public static boolean canMarkPoint() {
        // Marking points is allowed when no param is set.
        return liveBackParam == null || liveBackParam.canMarkPoint;
    }

    public static int getLogoResourceId() {
        return liveBackParam != null ? liveBackParam.logoResourceId : 0;
    }

    public static String getLessonId() {
        return liveBackParam != null ? liveBackParam.lessonId : "";
    }

    public static void save(Context context, LiveBackHistory history) {
        // Each history call builds a new manager from the given context, and no manager is kept
        // between calls.
        LiveBackPlayHistoryManager manager = new LiveBackPlayHistoryManager(context);
        manager.saveOrUpload(history);
    }

    public static void deletePlayHistoryAll(Context context) {
        LiveBackPlayHistoryManager manager = new LiveBackPlayHistoryManager(context);
        // Deleting everything needs no filter value, so null is passed in place of a course or
        // room number.
        manager.delete(LiveBackPlayHistoryManager.PlayHistoryDeleteType.All, null);
    }

    public static void deletePlayHistoryByCourseNumber(Context context, String courseNumber) {
        LiveBackPlayHistoryManager manager = new LiveBackPlayHistoryManager(context);
        manager.delete(LiveBackPlayHistoryManager.PlayHistoryDeleteType.ByCourseNumber, courseNumber);
    }

    public static void deletePlayHistoryByRoomNumber(Context context, String roomId) {
        LiveBackPlayHistoryManager manager = new LiveBackPlayHistoryManager(context);
        manager.delete(LiveBackPlayHistoryManager.PlayHistoryDeleteType.ByRoomNumber, roomId);
    }

    private static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application flags; any exception while reading
            // them yields false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
