/*
 * A lazily created singleton that implements the live-flavour proxy for the live-room UI. It
 * passes dialogs, hint messages and chat-extension changes to an app-notify target held through a
 * weak reference, and converts the app deploy type into the live SDK's type. The constructor maps
 * three iframe operation keys to flavour classes. Calls meant for the notify target are dropped
 * when no reference has been set or its target has been collected.
 */
package com.valravia.weishi.utils;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_dynamic_skin.dynamic.ILoaderListener;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.iframeOption.BaseLiveFlavour;
import com.valravia.weishi.iframeOption.ILiveFlavourProxy;
import com.valravia.weishi.iframeOption.PraiseFlavour;
import com.valravia.weishi.iframeOption.RecommendCourseFlavour;
import com.valravia.weishi.iframeOption.SelectionCardFlavour;
import com.valravia.weishi.livelist.LRExitCallBackListener;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPChatExtension;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LiveRoomUtil implements ILiveFlavourProxy {

    /**
     * Created on the first getInstance call and shared from then on.
     */
    public volatile static LiveRoomUtil liveRoomUtil = null;
    private static final long I_LOVE_YOU = 5201314;
    private static boolean isExitPBRoom = false;

    private LiveSDKWithUI.LiveSDKEnterRoomListener liveSDKEnterRoomListener;
    private LiveSDKWithUI.LPBusinessListener lpBusinessListener;
    private LiveSDKWithUI.LPRoomExitCallback lpRoomExitCallback;
    private boolean isQuitPBRoom = false;
    private boolean isFirstDecode = true;

    private final Map<String, BaseLiveFlavour> mLiveFlavours = new HashMap<>();
    private final Map<String, Class<?>> LIVE_FLAVOURS = new HashMap<>();
    /**
     * Fixed at construction from the deploy type current at that moment; later deploy changes do
     * not update it.
     */
    private final long defaultPartnerId = DeployUtil.getDeployType() == AppConstants.DeployType.Test
            ? 37087769L : 53865096L;
    private BaseLiveFlavour mCurrentLiveFlavour;

    /**
     * The weak reference does not keep the notify target alive, so each use checks both the
     * reference and what get() returns.
     */
    private WeakReference<LiveSDKWithUI.LPAppNotify> mLPAppNotify;

    public LiveRoomUtil() {
        LIVE_FLAVOURS.put("iframe_operation_selectionCard", SelectionCardFlavour.class);
        LIVE_FLAVOURS.put("iframe_operation_praise", PraiseFlavour.class);
        LIVE_FLAVOURS.put("iframe_operation_recommendCourse", RecommendCourseFlavour.class);
    }

    public static LiveRoomUtil getInstance() {
        // The check and the creation run under the class lock, so concurrent first calls get one
        // instance; every later call also takes the lock.
        synchronized (LiveRoomUtil.class) {
            if (null == liveRoomUtil) {
                liveRoomUtil = new LiveRoomUtil();
                return liveRoomUtil;
            } else {
                return liveRoomUtil;
            }
        }
    }

    /**
     * Does nothing until an exit callback has been assigned.
     */
    public void leaveRoom() {
        if (lpRoomExitCallback != null) {
            lpRoomExitCallback.exit();
        }
    }

    /**
     * Same mapping as DeployUtil.getLiveRoomDeployType: Test and Beta map to their own types,
     * everything else to Product.
     */
    private LPConstants.LPDeployType getDeployType() {
        LPConstants.LPDeployType deployType = null;
        switch (DeployUtil.getDeployType()) {
            case Test:
                deployType = LPConstants.LPDeployType.Test;
                break;
            case Beta:
                deployType = LPConstants.LPDeployType.Beta;
                break;
            case Product:
                deployType = LPConstants.LPDeployType.Product;
                break;
            default:
                deployType = LPConstants.LPDeployType.Product;
                break;
        }
        return deployType;
    }

    private void initSkin() {
        // Asks the skin manager to load "weishi.sk"; the listener callbacks take no action.
        SkinManager.getInstance().load("weishi.sk", new ILoaderListener() {
            @Override
            public void onSkinLoadStart() {

            }

            @Override
            public void onSkinLoadComplete() {

            }

            @Override
            public void onSkinLoadFailed(String error) {

            }
        });
    }

    @Override
    public void showLiveDialogFragment(BaseDialogFragment dialogFragment, String tag) {
        // The field is copied into a local, so the null check and get() work on the same
        // reference.
        WeakReference<LiveSDKWithUI.LPAppNotify> lpAppNotify = this.mLPAppNotify;
        if (lpAppNotify == null){
            return;
        }
        LiveSDKWithUI.LPAppNotify appNotify = lpAppNotify.get();
        if (appNotify != null){
            // The tag is stored on the fragment and also passed to showFragment.
            dialogFragment.setDialogTag(tag);
            appNotify.showFragment(dialogFragment, tag);
        }
    }

    @Override
    public boolean isShowingLiveDialogFragment(BaseDialogFragment fragment) {
        // True only while the fragment's dialog exists and is showing; false for a null fragment
        // or before the dialog is created.
        return fragment != null && fragment.getDialog() != null
                && fragment.getDialog().isShowing();
    }

    @Override
    public void notifyLiveHintMsg(String toastMsg) {
        WeakReference<LiveSDKWithUI.LPAppNotify> mLPAppNotify = this.mLPAppNotify;
        if (mLPAppNotify == null){
            return;
        }
        LiveSDKWithUI.LPAppNotify appNotify = mLPAppNotify.get();
        if (appNotify == null){
            return;
        }
        appNotify.sendResultMsg(toastMsg);
    }

    @Override
    public void changeExtension(String title, int successiveHitTimes) {
        if (mLPAppNotify == null){
            return;
        }
        // The extension carries only the user's title and consecutive-hit count.
        LPChatExtension extension = new LPChatExtension();
        LPChatExtension.User user = new LPChatExtension.User();
        user.title = title;
        user.successiveHitTimes = successiveHitTimes;
        extension.user = user;
        LiveSDKWithUI.LPAppNotify appNotify = mLPAppNotify.get();
        if (appNotify != null){
            appNotify.changeExtension(extension);
        }
    }

    @Override
    public String getBaseIframeUrl() {
        return AppConstants.getIframeBaseUrl();
    }

    @Override
    public BaseLiveFlavour getLiveFlavour(String filterType) {
        return null;
    }

    @Override
    public void showLiveControlView(boolean isShowViewImmediately) {

    }

    @Override
    public void notifyIframeReport(String reportType) {

    }

    @Override
    public void notifyReport(String reportEvent) {

    }

    @Override
    public void onVideoPlay() {

    }

    /**
     * Built once and cached: the first call captures its listener, and later calls return that
     * cached object whatever listener they pass.
     */
    private LiveSDKWithUI.LiveSDKEnterRoomListener getLiveSDKEnterRoomListener(final LRExitCallBackListener listener) {
        if (null == liveSDKEnterRoomListener) {
            liveSDKEnterRoomListener = new LiveSDKWithUI.LiveSDKEnterRoomListener() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onLoadingError(int i, String s) {
                }

                @Override
                public void onError(String s) {
                    // Both an error and a finished load report true to the exit listener; loading
                    // progress and loading errors report nothing.
                    if (null != listener) {
                        listener.lpCallBack(true);
                    }
                }

                @Override
                public void onLoadingComplete() {
                    if (null != listener) {
                        listener.lpCallBack(true);
                    }
                }
            };
        }
        return liveSDKEnterRoomListener;
    }

}
