/*
 * Launches one of three room screens by class name and defines the serializable models and host
 * callback contracts they share. enterRoom and enterFlowRoom first set the global
 * LiveSDK.templateType. enterSmallClass instead fills roomId and bigRoomNumber of the passed
 * LPRoomParam. All three then go through enter, which checks the arguments in a fixed order and
 * builds the Intent. The nested classes travel inside that Intent through Java serialization, and
 * the interfaces are the callbacks exchanged with the host.
 */
package com.baijiahulian.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.baijiahulian.live.ui.model.MicCoinAward;
import com.google.gson.JsonObject;
import com.valravia.android.zenberix_basesdk.emoji.EmojiLoader;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.listener.OnDetectResultCallBack;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPCommendModel;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry of the live rooms with UI. The enter methods check their arguments, report a bad one to
 * the enter listener's onError, and otherwise start the room activity with the extras "roomId",
 * "sign", "name", "user" and "room_param" that the activities read. The host's listeners are
 * found by the activities through ServiceLoader (LPSaveInstanceListener); only the exit listener
 * is handed in here.
 */
public class LiveSDKWithUI {

    /** Room activities, started by name so this entry does not depend on the screens. */
    static final String ACTIVITY_LIVE_ROOM = "com.baijiahulian.live.ui.newlive.activity.LiveRoomActivity";
    static final String ACTIVITY_FLOW_ROOM = "com.baijiahulian.live.ui.flow.FlowLiveRoomActivity";
    static final String ACTIVITY_SMALL_CLASS = "com.baijiahulian.live.ui.teamwork.TeamworkActivity";

    /**
     * Asked by the room activities before they finish; null means they finish at once (or show
     * their own confirm dialog).
     */
    public static LPRoomExitListener exitListener;

    /**
     * Static and process-wide: the listener stays in place for every later room until it is
     * replaced, and passing null clears it.
     */
    public static void setRoomExitListener(LPRoomExitListener listener) {
        exitListener = listener;
    }

    /** Big-class room (LiveRoomActivity). */
    public static void enterRoom(Context context, long roomId, String sign, LiveRoomUserModel user,
                                 LPRoomParam roomParam, LiveSDKEnterRoomListener listener) {
        // templateType is global state read by the room code (GlobalPresenter checks it for
        // TEAMWORK). It is set before enter validates anything, so it changes even when enter then
        // reports an error.
        LiveSDK.templateType = LPConstants.ClassTemplateType.STANDARD;
        enter(context, ACTIVITY_LIVE_ROOM, roomId, sign, user, roomParam, listener);
    }

    /** Flow room (FlowLiveRoomActivity). */
    public static void enterFlowRoom(Context context, long roomId, String sign, LiveRoomUserModel user,
                                     LPRoomParam roomParam, LiveSDKEnterRoomListener listener) {
        LiveSDK.templateType = LPConstants.ClassTemplateType.FLOW;
        enter(context, ACTIVITY_FLOW_ROOM, roomId, sign, user, roomParam, listener);
    }

    /** Small class / teamwork room (TeamworkActivity). */
    public static void enterSmallClass(Context context, long roomId, String sign, LiveRoomUserModel user,
                                       LPRoomParam roomParam, LiveSDKEnterRoomListener listener) {
        // Unlike the other two entries, this leaves LiveSDK.templateType as the last call set it.
        // It writes into the caller's own roomParam: roomId 12345 makes both roomId and
        // bigRoomNumber "12345". A null roomParam is skipped here and later reported by enter as
        // "roomParam is null".
        if (roomParam != null) {
            roomParam.isSmallClass = true;
            roomParam.roomId = String.valueOf(roomId);
            roomParam.bigRoomNumber = String.valueOf(roomId);
        }
        enter(context, ACTIVITY_SMALL_CLASS, roomId, sign, user, roomParam, listener);
    }

    private static void enter(Context context, String activityName, long roomId, String sign, LiveRoomUserModel user,
                              LPRoomParam roomParam, LiveSDKEnterRoomListener listener) {
        // Only the first failing check is reported. A null context together with roomId 0 gives
        // just "context is null". Zero and negative room ids are both rejected.
        String error = null;
        if (context == null) {
            error = "context is null";
        } else if (roomId <= 0) {
            error = "roomId is invalid";
        } else if (TextUtils.isEmpty(sign)) {
            error = "sign is empty";
        } else if (user == null || TextUtils.isEmpty(user.getNumber())) {
            error = "user is invalid";
        } else if (roomParam == null) {
            error = "roomParam is null";
        }
        if (error != null) {
            // The listener is optional; with a null listener a rejected call returns silently and
            // starts nothing.
            if (listener != null) {
                listener.onError(error);
            }
            return;
        }
        // onLoading fires before startActivity. enter never calls onLoadingComplete or
        // onLoadingError.
        if (listener != null) {
            listener.onLoading();
        }
        Intent intent = new Intent();
        // The activity is resolved by name at run time. If no activity of that name is declared in
        // the manifest, startActivity throws ActivityNotFoundException.
        intent.setClassName(context, activityName);
        intent.putExtra("roomId", roomId);
        intent.putExtra("sign", sign);
        intent.putExtra("name", user.getName());
        // The user and roomParam go in as Serializable extras, so every value stored in their
        // fields must itself be serializable for the Intent to be written.
        intent.putExtra("user", user);
        intent.putExtra("room_param", roomParam);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the Application; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The user who enters a room. */
    public static class LiveRoomUserModel implements IUserModel, Serializable {
        public String name;
        public String avatar;
        public String number;
        public LPConstants.LPUserType type;

        public LiveRoomUserModel(String name, String avatar, String number, LPConstants.LPUserType type) {
            this.name = name;
            this.avatar = avatar;
            this.number = number;
            this.type = type;
        }

        /**
         * getUserId and getNumber both return number, so one field identifies the user for both
         * purposes. getActualName likewise repeats name.
         */
        @Override
        public String getUserId() {
            return number;
        }

        @Override
        public String getNumber() {
            return number;
        }

        @Override
        public LPConstants.LPUserType getType() {
            return type;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public String getActualName() {
            return name;
        }

        @Override
        public LPConstants.LPEndType getEndType() {
            // Every user built here reports the Android end type, whatever the caller passes.
            return LPConstants.LPEndType.Android;
        }
    }

    public enum LPClientType {
        Gaotu, Gsx
    }

    /** Options of the room, handed to the room activity as the "room_param" extra. */
    public static class LPRoomParam implements Serializable {
        public String partnerId;
        /**
         * Defaults to Gaotu when the host does not set it.
         */
        public LPClientType clientType = LPClientType.Gaotu;
        public EmojiLoader.EmotionClientType emotionClientType;
        public String horseRaceMsg;
        public LPExtraInfo lPExtraInfo;
        /**
         * Declared as HashMap rather than Map, so the field's own type is serializable, as
         * LPRoomParam must be to travel in the Intent.
         */
        public HashMap<String, Integer> skinPackage;
        public HashMap<String, Serializable> savedMap;
        public boolean isSupportAirplay;
        public boolean isSupportShare;
        public boolean isSupportGold;
        public boolean isSupportRank;
        public boolean isSupportRedEnvelope;
        public boolean isSupportCallServicePhone;
        public boolean canSendImage;
        public boolean isOpenDND;
        public boolean isTinyTeam;
        public boolean isSmallClass;
        public boolean isAutoSwitchRoom;
        public boolean isGoneMarkDot;
        public boolean supportAvatarTeamVideo;
        public String appGroupId;
        public String subClazzTeamName;
        /**
         * Starts as "" rather than null. enterSmallClass overwrites it with the room id text.
         */
        public String bigRoomNumber = "";
        /**
         * The room id as text, set by enterSmallClass (the small-class room asks the server for its type by it).
         */
        public String roomId;
    }

    /** Course information of the room. */
    public static class LPExtraInfo implements Serializable {
        public String courseTitle;
        public String courseSummary;
        public String courseType;
        /**
         * Starts as "" rather than null when the host does not set it.
         */
        public String lessonNumber = "";
        public LPChatExtension chatExtension;
        public List<LPSubClassInfo> subClassInfos;
    }

    /** A sub class (group) of a small class and its teacher. */
    public static class LPSubClassInfo implements Serializable {
        public String subClassNumber;
        public String teacherName;
    }

    /** Ids the host reports for the statistics of the room. */
    public static class LPClazzIdInfo implements Serializable {
        public String clazzId;
        public String subClazzId;
        public String liveRoomType;
    }

    /** A group of emoji loaded by the host, shown as one page of the emoji panel. */
    public static class Sticker implements Serializable {
        public String imageUrl;
        /**
         * Starts as an empty list, so items can be added without a null check.
         */
        public List<EmojiItem> emojiItems = new ArrayList<>();

        public static class EmojiItem implements Serializable {
            public String key;
            public String name;
            public String nameEn;
            public String text;
            public String imageUrl;
        }
    }

    /** An event the host sends into the room. */
    public static class LPEvent implements Serializable {
    }

    /**
     * enter calls only onLoading, on success, and onError, with one of its fixed messages.
     */
    public interface LiveSDKEnterRoomListener {
        void onLoading();

        void onError(String message);

        void onLoadingComplete();

        void onLoadingError(int code, String message);
    }

    /**
     * Base of the host listeners that ServiceLoader finds; initInstance gets the room's saved map.
     */
    public interface LPSaveInstanceListener {
        /**
         * Every host listener below extends this, so each one receives initInstance with the
         * context and a map of serializable values.
         */
        void initInstance(Context context, HashMap<String, Serializable> data);
    }

    public interface LPRoomExitListener extends LPSaveInstanceListener {
        void onRoomExit(Context context, LPRoomExitCallback callback);
    }

    public interface LPRoomExitCallback {
        void exit();

        void cancel();
    }

    public interface OnAutoSwitchRoomCallBack {
        void onSuccess();

        void onFailure();
    }

    /** What the room offers to the host once it is registered (onRegisterEvent). */
    public interface LPAppNotify {
        void iFrameReport(String url);

        void commonClickReport(HashMap<String, String> data);

        void setGoldNumber(int num);

        void showFragment(BaseDialogFragment fragment, String tag);

        void closeOrOpenControl(boolean isOpen);

        void onEvent(LPEvent event);

        BaseDialogFragment findFragment(String key);

        RelativeLayout.LayoutParams getLayoutParamsLeft();

        RelativeLayout.LayoutParams getLayoutParamsRight();

        void setClazzId(LPClazzIdInfo info);

        String getVersion();

        void sendResultMsg(String msg);

        void sendEmoji(LPMessageDataModel model, String content, int userRole);

        String getSessionId();

        void changeExtension(LPChatExtension extension);

        void notifyTeamWorkAnswerResults(long answerDuration, Object answerSubmitClazzGroup, boolean isCorrect, int respondent,
                                         String sign, String curClassType, List<String> answerList);

        void loadEmojiSucess(Map<String, Sticker> emojiMap);

        void showFLBusinessPk(boolean isShow);

        boolean isParentRoom();

        void reqPPTSnap(OnSnapshotFinishListener listener);
    }

    /** Host hooks of the standard, small-class, study and mentoring rooms. */
    public interface LPBusinessListener extends LPSaveInstanceListener {
        void onStarted(Activity activity);

        void onSuperFinish(Activity activity);

        void onResume();

        void onPause();

        void onDestroy();

        void getDetectResult(String callBackType, String msg, OnDetectResultCallBack callBack);

        void onRoomConnectStateChange(LPConstants.RoomConnectState roomConnectState, boolean isPlayBack);

        void onDNDStatusChange(boolean dnd);

        void onFirstFrameCallBack(String userId, String frameType);

        void onRegisterEvent(LPAppNotify lpAppNotify);

        void refreshSelfCoin();

        void addStudyCoin(int coinValue, String thirdId, String payload);

        void reportRoomState(boolean reportRoom, boolean showMicState);

        void reportClassSwitch(LPCommendModel response);

        void iframeLinkReport(String url);

        void chooseRankingList();

        void doCommondIFrameOperation(Context context, LPCommendModel response);

        void onActivityRenderOver(Activity activity);

        void doAutoSwitchRoom(OnAutoSwitchRoomCallBack callBack);

        String[] onHttpDnsLookUp(String domainName);

        void doLogin(Context context);

        void doSignUp(Context context);

        void onLoadingDismiss();

        void doClickFeedBack();

        void onCastScreen(LPAppNotify notify);

        void loadEmoji(LPAppNotify notify);

        void doGoodCourseRecommendInfoRequest(Context context, String courseId);

        void doAddView(LPCommendModel response);

        void microllStateChange(Context context, int action, String recordState, String iframeLink, int pageNum, int titleName);

        void sendVideoSnap(Bitmap bitmap, String fileId, String videoId);
    }

    /** Host hooks of the flow room. */
    public interface FlowBusinessListener extends LPSaveInstanceListener {
        void onLoadingDismiss();

        void getStudentCoinCount(String userId, String roleName, boolean isStudentCoinCount, StudentCoinCountGetListener listener);

        void goldCoinsIncrease(int currentIncrease, int totalIncrease, boolean isActiveSign, String currentUserId,
                               GoldCoinsIncreaseListener listener);

        void loadEmojiList(EmojiLoadListener listener);

        void onRoomConnectStateChange(LPConstants.RoomConnectState roomConnectState);

        void onCreate();

        void onFirstFrame(Context context);

        void onDestroy();

        void onPause();

        void onResume();

        void onReceiveIFrameOperation(Context context, LPCommendModel lpCommendModel, boolean showAll);

        void onPrepareParams(Context context);

        String[] onHttpDnsLookUp(String domainName);
    }

    public interface StudentCoinCountGetListener {
        void onStudentCoinCountGet(int count);
    }

    public interface GoldCoinsIncreaseListener {
        void onGoldCoinsIncrease(MicCoinAward award);
    }

    public interface EmojiLoadListener {
        void onEmojiLoad(Map<String, Sticker> map);
    }

    /** Share entries of the room's share dialog and what a click on one does. */
    public interface LPShareListener extends LPSaveInstanceListener {
        void getShareData(Context context, long roomId);

        ArrayList<String> setShareList();

        void onShareClicked(Context context, int type);
    }

    public interface CommonDataCallBackListener extends LPSaveInstanceListener {
        void onCommonDataCallBack(JsonObject data);
    }

    /**
     * Declares nothing of its own; implementing it means implementing only initInstance.
     */
    public interface RoomEnterConflictListener extends LPSaveInstanceListener {
    }

    public interface LPSupportBackgroundAudio extends LPSaveInstanceListener {
        boolean isSupportBackgroundAudio();
    }
}
