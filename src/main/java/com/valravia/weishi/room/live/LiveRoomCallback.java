/*
 * Room callback that keeps the activity from onStarted and a weak handle to the SDK's notify
 * object from onRegisterEvent, and routes iframe commands to flavour objects.
 * doCommondIFrameOperation turns a command into a holder, then gets or reflectively builds the
 * flavour for the holder's key, then dispatches open, update or close to it. The proxy handed to
 * each flavour lets it show dialog fragments on the activity and push hint messages or chat
 * extensions back through the notify object. When loading is dismissed it shows the sign dialog
 * once, and onSuperFinish and onDestroy both run destructor to release the room state.
 */
package com.valravia.weishi.room.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.iframeOption.BaseLiveFlavour;
import com.valravia.weishi.iframeOption.ILiveFlavourProxy;
import com.valravia.weishi.iframeOption.LiveFlavourHolder;
import com.valravia.weishi.iframeOption.PraiseFlavour;
import com.valravia.weishi.iframeOption.RecommendCourseFlavour;
import com.valravia.weishi.iframeOption.SelectionCardFlavour;
import com.valravia.weishi.rn.wsLive.WSLiveModule;
import com.valravia.weishi.room.dialog.SignDialog;
import com.valravia.weishi.room.tools.SignTool;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.listener.OnDetectResultCallBack;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPCommendModel;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class LiveRoomCallback implements LiveSDKWithUI.LPBusinessListener {

    /**
     * Flavour chosen by the latest command; it is replaced on every command and is null when the
     * key has no usable flavour.
     */
    private BaseLiveFlavour mCurrentLiveFlavour;
    /**
     * Held weakly so this callback does not keep the notify object alive; every use checks both
     * the reference and its referent.
     */
    private WeakReference<LiveSDKWithUI.LPAppNotify> mLPAppNotify;
    private Activity mActivity;
    private boolean isExecuteSign;
    private SignTool mSignTool;

    /**
     * Maps a command key to a flavour class. Each class must have a public constructor that takes
     * exactly an ILiveFlavourProxy.
     */
    private final Map<String, Class<?>> LIVE_FLAVOURS = new HashMap<>();
    /**
     * Cache of built flavours, one per key. A failed build stores null, which get treats as
     * absent, so the build is retried on the next command with that key.
     */
    private final Map<String, BaseLiveFlavour> mLiveFlavours = new HashMap<>();

    private ILiveFlavourProxy mILiveFlavourProxy = new ILiveFlavourProxy() {

        @Override
        public void showLiveDialogFragment(BaseDialogFragment fragment, String tag) {
            // Needs onStarted to have supplied an AppCompatActivity, since the fragment manager
            // comes from it.
            AppCompatActivity activity = (AppCompatActivity) LiveRoomCallback.this.mActivity;
            fragment.setDialogTag(tag);
            fragment.showAllowingStateLoss(activity.getSupportFragmentManager(), tag, true);
        }

        @Override
        public boolean isShowingLiveDialogFragment(BaseDialogFragment dialogFragment) {
            // False when the fragment, its dialog, or the dialog's showing state is missing or
            // off; true only when all three hold.
            return dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing();
        }

        @Override
        public void showLiveControlView(boolean isVisible) {

        }

        @Override
        public void onVideoPlay() {

        }

        @Override
        public void notifyReport(String name) {
        }

        @Override
        public void notifyIframeReport(String value) {

        }

        @Override
        public void notifyLiveHintMsg(String text) {
            // Before onRegisterEvent runs there is no reference, and the message is dropped.
            if (mLPAppNotify == null) {
                return;
            }
            LiveSDKWithUI.LPAppNotify lpAppNotify = mLPAppNotify.get();
            // The referent may have been collected; in that case the message is dropped.
            if (lpAppNotify == null) {
                return;
            }
            lpAppNotify.sendResultMsg(text);
        }

        @Override
        public void changeExtension(String teamName, int teamValue) {
            // The extension is built only once a reference exists, and it is discarded if the
            // referent has since been collected.
            if (mLPAppNotify == null) {
                return;
            }
            // Packs the team into the user part of a chat extension: ("Red", 3) gives user.title
            // "Red" and successiveHitTimes 3.
            LPChatExtension lpChatExtension = new LPChatExtension();
            LPChatExtension.User user = new LPChatExtension.User();
            user.title = teamName;
            user.successiveHitTimes = teamValue;
            lpChatExtension.user = user;

            LiveSDKWithUI.LPAppNotify lpAppNotify = mLPAppNotify.get();
            if (lpAppNotify != null) {
                lpAppNotify.changeExtension(lpChatExtension);
            }
        }

        @Override
        public String getBaseIframeUrl() {
            return AppConstants.getIframeBaseUrl();
        }

        @Override
        public BaseLiveFlavour getLiveFlavour(String key) {
            // The proxy answers null for every key, so flavours cannot reach this callback's cache
            // through it.
            return null;
        }
    };

    public LiveRoomCallback() {
        {
            // An initializer block inside the constructor registers three keys. Any other key
            // finds no class, its build fails, and execute ignores the command.
            LIVE_FLAVOURS.put("iframe_operation_selectionCard", SelectionCardFlavour.class);
            LIVE_FLAVOURS.put("iframe_operation_praise", PraiseFlavour.class);
            LIVE_FLAVOURS.put("iframe_operation_recommendCourse", RecommendCourseFlavour.class);
        }
    }

    /**
     * 进入房间页面生命周期
     */
    @Override
    public void onStarted(Activity activity) {
        // The activity is used by the proxy's dialogs and by the sign tool until destructor clears
        // it.
        this.mActivity = activity;
    }

    @Override
    public void initInstance(Context context, HashMap<String, Serializable> data) {

    }

    /**
     * 退出房间事件通知
     */
    @Override
    public void onSuperFinish(Activity activity) {
        // onSuperFinish and onDestroy both call destructor, so it can run twice. Each of its steps
        // tolerates repeating because it only sets flags, sets fields to null or is guarded by a
        // null check.
        destructor();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        destructor();
    }

    /**
     * 业务层检测画面卡顿
     */
    @Override
    public void getDetectResult(String callBackType, String msg, OnDetectResultCallBack callBack) {

    }

    @Override
    public void onRoomConnectStateChange(LPConstants.RoomConnectState roomConnectState, boolean isPlayBack) {

    }

    @Override
    public void onDNDStatusChange(boolean dnd) {

    }

    @Override
    public void onFirstFrameCallBack(String userId, String frameType) {

    }

    /**
     * 业务层监听器的使用
     */
    @Override
    public void onRegisterEvent(LiveSDKWithUI.LPAppNotify lpAppNotify) {
        // Each registration replaces the previous notify reference.
        mLPAppNotify = new WeakReference<>(lpAppNotify);
    }

    @Override
    public void refreshSelfCoin() {
    }

    @Override
    public void addStudyCoin(int responderCoinValue, String thirdId, String payload) {
    }

    @Override
    public void reportRoomState(boolean reportRoom, boolean showMicState) {

    }

    @Override
    public void reportClassSwitch(LPCommendModel response) {

    }

    @Override
    public void iframeLinkReport(String url) {

    }

    @Override
    public void chooseRankingList() {
    }

    @Override
    public void doCommondIFrameOperation(Context context, LPCommendModel response) {
        // The holder carries the key that picks a flavour and the operation that execute switches
        // on.
        LiveFlavourHolder liveFlavourHolder = LiveFlavourHolder.lPCommendModelToLiveFlavourHolder(response, true);
        // The lookup must happen before execute, which reads mCurrentLiveFlavour rather than
        // taking it as an argument.
        mCurrentLiveFlavour = getLiveFlavour(liveFlavourHolder.getKey());
        // Exceptions from flavour handlers are printed and swallowed, so a bad command does not
        // propagate back into the SDK.
        try {
            execute(context, liveFlavourHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityRenderOver(Activity activity) {

    }

    @Override
    public void doAutoSwitchRoom(LiveSDKWithUI.OnAutoSwitchRoomCallBack onAutoSwitchRoomCallBack) {

    }

    @Override
    public String[] onHttpDnsLookUp(String domainName) {
        return new String[0];
    }

    @Override
    public void doLogin(Context context) {
    }

    @Override
    public void doSignUp(Context context) {

    }

    @Override
    public void onLoadingDismiss() {
        // Uses the same once-only sign flow as the flow room callback, gated on the activity
        // instead of a context.
        executeSign(LiveUtil.getRoomNumber());
    }


    @Override
    public void doClickFeedBack() {

    }

    @Override
    public void onCastScreen(LiveSDKWithUI.LPAppNotify notify) {

    }

    @Override
    public void loadEmoji(LiveSDKWithUI.LPAppNotify notify) {

    }

    @Override
    public void doGoodCourseRecommendInfoRequest(Context context, String courseId) {

    }

    @Override
    public void doAddView(LPCommendModel response) {

    }

    @Override
    public void microllStateChange(Context context, int action, String recordState, String iframeLink, int pageNum, int titleName) {

    }

    @Override
    public void sendVideoSnap(Bitmap bitmap, String fileId, String videoId) {

    }


    private void executeSign(String roomNumber) {

        if (isExecuteSign) {
            return;
        }

        // If destructor has already cleared the activity or room number, nothing is shown and the
        // flag stays unset.
        if (roomNumber == null || mActivity == null) {
            return;
        }

        isExecuteSign = true;

        mSignTool = new SignTool(mActivity, roomNumber, true);
        // Quitting removes the exit listener LiveUtil registered, marks the room exited and
        // finishes the activity. It is skipped if destructor has already cleared the activity.
        mSignTool.setOnClickQuitRoomListener(new SignDialog.OnClickQuitRoomListener() {
            @Override
            public void quitRoom() {
                if (mActivity != null) {
                    LiveSDKWithUI.setRoomExitListener(null);
                    WSLiveModule.setExitRoom(true);
                    mActivity.finish();
                }
            }
        });
        mSignTool.show();
    }


    private BaseLiveFlavour getLiveFlavour(String key) {
        // For example, the first "iframe_operation_praise" command builds a PraiseFlavour and
        // stores it, and later commands with that key reuse the same instance.
        BaseLiveFlavour result = mLiveFlavours.get(key);
        if (result == null) {
            result = createLiveFlavour(key);
            mLiveFlavours.put(key, result);
        }
        return result;
    }

    private BaseLiveFlavour createLiveFlavour(String key) {
        // For an unregistered key, clazz is null and the next line throws NullPointerException;
        // the catch below turns that into a null result.
        Class<?> clazz = LIVE_FLAVOURS.get(key);
        BaseLiveFlavour baseLiveFlavour = null;
        try {
            // Reflection failures, such as a missing constructor or an exception thrown inside it,
            // are caught below and give null.
            Constructor<?> constructor = clazz.getConstructor(ILiveFlavourProxy.class);
            baseLiveFlavour = (BaseLiveFlavour) constructor.newInstance(mILiveFlavourProxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseLiveFlavour;
    }

    private void execute(Context context, LiveFlavourHolder liveFlavourHolder) {
        // A command whose key has no usable flavour is ignored.
        if (mCurrentLiveFlavour == null) {
            return;
        }
        // A null operation would throw NullPointerException from the string switch, and
        // doCommondIFrameOperation catches it.
        switch (liveFlavourHolder.getOperation()) {
            case "open":
                mCurrentLiveFlavour.onEnter(context, liveFlavourHolder);
                break;
            case "update":
                mCurrentLiveFlavour.update(liveFlavourHolder);
                break;
            case "close":
                mCurrentLiveFlavour.onExit();
                break;
            // Operations other than open, update and close are ignored.
            default:
                break;
        }
    }

    private void destructor() {
        WSLiveModule.setExitRoom(true);

        // Clearing the static room number makes later executeSign calls on either callback return
        // early.
        LiveUtil.clearRoomNumber();

        if (mSignTool != null) {
            mSignTool.clear();
            mSignTool = null;
        }

        // Dropping the activity means the sign quit path and later executeSign calls skip their
        // work.
        this.mActivity = null;
    }
}
