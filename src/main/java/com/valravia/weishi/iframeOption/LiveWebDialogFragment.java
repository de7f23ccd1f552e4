/*
 * Web dialog that loads the iframe URL of a LiveFlavourHolder passed in its arguments and relays
 * messages from the page back into the live room. initData reads the holder, the window geometry
 * and the web view size from the arguments, then applies dialog behaviour, hides the title bar and
 * sizes the web view. Page messages arrive in jsCall, which closes the dialog, opens a course page
 * or passes on a title change. Calls into the room go through the proxy set with
 * setLiveFlavourProxy, and when no proxy is set those calls are skipped.
 */
package com.valravia.weishi.iframeOption;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.weishi.R;
import com.valravia.weishi.rn.RNMessageUtil;
import com.valravia.weishi.rn.wsLive.WSLiveModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class LiveWebDialogFragment extends OriginalBaseWebDialogFragment {
    public static final String IFRAME_OPERATION_MODEL = "IFRAME_OPERATION_MODEL";

    private ILiveFlavourProxy mLiveFlavourProxy;
    /**
     * Created with the constructing thread's looper; it defers chat hints and is cleared in
     * onDestroy.
     */
    private final Handler mHandler = new Handler();
    private static final String KEY_H5_TYPE = "type";
    private static final String KEY_H5_CLOSE = "closeWin";
    private static final String TYPE_NOTIFY_COIN = "addCoins";
    private static final String KEY_H5_RECOMMEND_COURSE = "recommendCourse";

    private static final String USER_TITLE_CHANGE = "user_title_change";

    private LiveFlavourHolder mLiveHolder;
    private String url;

    public void setLiveFlavourProxy(ILiveFlavourProxy liveFlavourProxy) {
        mLiveFlavourProxy = liveFlavourProxy;
    }

    private int windowParamsHeight;
    private int windowParamsWidth;
    private int windowParamsGravity;
    private int windowParamsAnimations;
    private int windowParamsX;
    private int windowParamsY;

    private int webViewHeight;
    private int webViewWidth;

    /**
     * Copies the geometry read in initData onto the window; any value missing from the arguments
     * is 0.
     */
    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        super.setWindowParams(windowParams);
        windowParams.height = windowParamsHeight;
        windowParams.width = windowParamsWidth;

        windowParams.gravity = windowParamsGravity;
        windowParams.windowAnimations = windowParamsAnimations;
        windowParams.x = windowParamsX;
        windowParams.y = windowParamsY;
    }

    @Override
    protected String getLayerType() {
        return null != mLiveHolder ? mLiveHolder.getKey() : "";
    }

    @Override
    protected void showExit() {
    }

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.init(savedInstanceState, arguments);
    }

    @Override
    protected void initData(Bundle savedInstanceState, Bundle arguments) {
        // Bundle.getInt returns 0 for absent keys, so a missing size or position reads as 0.
        if (null != arguments){
            windowParamsHeight = arguments.getInt("WINDOW_PARAMS_HEIGHT");
            windowParamsWidth = arguments.getInt("WINDOW_PARAMS_WIDTH");
            windowParamsGravity = arguments.getInt("WINDOW_PARAMS_GRAVITY");
            windowParamsAnimations = arguments.getInt("WINDOW_PARAMS_ANIMATIONS");
            windowParamsX = arguments.getInt("WINDOW_PARAMS_X");
            windowParamsY = arguments.getInt("WINDOW_PARAMS_Y");

            webViewHeight = arguments.getInt("WEB_VIEW_HEIGHT");
            webViewWidth = arguments.getInt("WEB_VIEW_WIDTH");

            mLiveHolder = (LiveFlavourHolder) arguments.getSerializable(IFRAME_OPERATION_MODEL);
            // Selection cards drop the dialog background and paint the content transparent.
            if (null != mLiveHolder && ILiveFlavourProxy.KEY_SELECTION_CARD.equals(mLiveHolder.getKey())) {
                super.hideBackground()
                     .contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            }
        }

        if (null != mLiveHolder) {
            url = mLiveHolder.getIFrameUrl();
        }
        dialogSetting();
        hideTitleBar();
        setWebViewWidthHeight(webViewWidth, webViewHeight);
    }

    private void setWebViewWidthHeight(int width, int height) {
        // A zero in either dimension keeps the layout's own size. Values are dp scaled by screen
        // density; e.g. 300 x 200 at density 2.0 become 600 x 400 pixels, truncated by the int
        // cast.
        if (width == 0 || height == 0) {
            return;
        }

        WebView mWebView = super.getWebView();
        ViewGroup.LayoutParams _params = mWebView.getLayoutParams();
        _params.width = (int) (width * getResources().getDisplayMetrics().density);
        _params.height = (int) (height * getResources().getDisplayMetrics().density);
        mWebView.setLayoutParams(_params);
    }

    /**
     * Playback holders get setDialogOutsideClickIsDisappear(true) and
     * setDialogOnKeyDownNotDisappear. In live mode only the selection card gets them, with false
     * passed for outside clicks, and other keys keep the base defaults.
     */
    private void dialogSetting() {
        // 如果是回放
        if (isPlayback()) {
            setDialogOutsideClickIsDisappear(isPlayback());
            setDialogOnKeyDownNotDisappear();
            return;
        }
        // 如果是直播
        String key = mLiveHolder.getKey();
        switch (key) {
            case ILiveFlavourProxy.KEY_SELECTION_CARD: {
                setDialogOutsideClickIsDisappear(isPlayback());
                setDialogOnKeyDownNotDisappear();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only the selection card names a page JS method; any other key, or no holder, gives an empty
     * string.
     */
    @Override
    protected String getJSMethod() {
        if (null == mLiveHolder) {
            return "";
        }
        String key = mLiveHolder.getKey();
        switch (key) {
            case ILiveFlavourProxy.KEY_SELECTION_CARD: {
                return "finishAnswer";
            }
            default:
                return "";
        }
    }

    @Override
    protected String getUrl() {
        // A null or empty URL becomes an empty string.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url;
    }

    @Override
    protected String getUrlHeader() {
        return null;
    }

    @Override
    protected void errorMessage(String message) {

    }

    /**
     * A message that yields no JSON object is dropped.
     */
    @Override
    protected void jsCall(final String message) {
        final JsonObject jsonObject = LPJsonUtils.toJsonObject(message);
        if (null == jsonObject) { return; }
        JsonElement type = jsonObject.get(KEY_H5_TYPE);
        // The close branch and the course branch each act only while the dialog is showing.
        if (null != type) {
            // 关闭课件iframe
            if (KEY_H5_CLOSE.equals(type.getAsString()) && null != getDialog() && getDialog().isShowing()) {
                dismissAllowingStateLoss();
            // 跳转到详情页
            } else if (KEY_H5_RECOMMEND_COURSE.equals(type.getAsString()) && null != getDialog() && getDialog().isShowing()) {
                // courseId and courseMode must be present; the payload sent as nativeJumpRn looks
                // like {courseId:"12", courseMode:"1", type:"courseInfo"}.
                Map data = new HashMap();
                data.put("courseId", jsonObject.get("courseId").getAsString());
                data.put("courseMode", jsonObject.get("courseMode").getAsString());
                data.put("type", "courseInfo");

                RNMessageUtil messageUtil = new RNMessageUtil();
                messageUtil.sendEvent("nativeJumpRn", JSON.toJSONString(data));

                Activity activity = getActivity();
                // The room exit listener is cleared and the exit flag set before the activity
                // finishes; with no activity attached, only this dialog is dismissed.
                if (null != activity) {
                    LiveSDKWithUI.setRoomExitListener(null);
                    WSLiveModule.setExitRoom(true);
                    activity.finish();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        }
        // Checked for every message whatever its type; any missing or mistyped field throws inside
        // the try and is only printed.
        try{
            if( jsonObject.get("data") != null
                    && USER_TITLE_CHANGE.equals(jsonObject.get("data").getAsJsonObject().get("key").getAsString()) ) {
                JsonObject valueJsonObject = jsonObject.get("data").getAsJsonObject().get("value").getAsJsonObject();
                String statusMsgs = valueJsonObject.get("statusMsgs").getAsString();
                LPChatExtension chatExtension = new LPChatExtension();
                LPChatExtension.User user = new LPChatExtension.User();
                String title = valueJsonObject.get("title").getAsString();
                // The hit count arrives as a string, e.g. "3" parses to 3; a value that is not a
                // number throws, and then the whole title change is skipped.
                int successiveHitTimes = Integer.parseInt(valueJsonObject.get("successiveHitTimes").getAsString());
                chatExtension.user = user;
                // The hint is posted and runs later, while changeExtension runs at once, so the
                // proxy sees the title change before the hint.
                notifyLiveHintMsg(statusMsgs);
                changeExtension(title,successiveHitTimes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyLiveHintMsg(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Empty messages and a missing proxy are checked when the posted task runs, not
                // when it is queued.
                if (!TextUtils.isEmpty(msg)) {
                    if (null != mLiveFlavourProxy) { mLiveFlavourProxy.notifyLiveHintMsg(msg); }
                }
            }
        });
    }

    @Override
    protected String getBridgeName() {
        return "bridge";
    }

    @Override
    protected void logReport(String report) {
        if (null == mLiveFlavourProxy) { return; }
        mLiveFlavourProxy.notifyIframeReport(report);
    }

    @Override
    public void onDestroy() {
        // Drops queued hints so none reach the proxy after the dialog is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void changeExtension(String extension, int successiveHitTimes) {
        if (null == mLiveFlavourProxy) { return ; }
        mLiveFlavourProxy.changeExtension(extension, successiveHitTimes);
    }

    @Override
    protected void dismissAll(){
        dismissAllowingStateLoss();
    }

    private void onVideoPlay() {
        if (mLiveFlavourProxy != null) {
            mLiveFlavourProxy.onVideoPlay();
        }
    }

    private boolean isPlayback() {
        // A missing holder counts as live, not playback.
        return mLiveHolder != null && !mLiveHolder.isLive();
    }
}
