/*
 * Static entry point that starts a live room. It records the room id as the room number read by
 * the room callbacks, initializes the SDK, and builds room parameters with most optional features
 * turned off. It then applies the skin and a resource replacement, registers an exit listener, and
 * picks an SDK enter call by room type. Unknown types and entry errors set WSLiveModule's exit
 * flag. The exit listener shows a full-screen confirmation dialog and runs the SDK's exit callback
 * only when the user confirms.
 */
package com.valravia.weishi.room.live;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.android.zenberix_basesdk.dialog.CommonDialog;
import com.valravia.android.zenberix_basesdk.emoji.EmojiLoader;
import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager;
import com.valravia.weishi.R;
import com.valravia.weishi.liveResConfig.SkinPackageConfig;
import com.valravia.weishi.rn.wsLive.WSLiveModule;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.utils.SkinUtil;
import com.zenberix.livecore.LiveSDK;

import java.io.Serializable;
import java.util.HashMap;

public class LiveUtil {

    /**
     * Static state shared across callbacks: entryRoom sets it, both callbacks' onLoadingDismiss
     * read it, and LiveRoomCallback's destructor clears it.
     */
    private static String roomNumber;

    public static String getRoomNumber() {
        // Null before any entry or after clearRoomNumber.
        return roomNumber;
    }

    public static void clearRoomNumber() {
        roomNumber = null;
    }


    public static void entryRoom(Context context, int roomType, long roomId, String sign, String partnerId,
                                 boolean canSendImage, LiveSDKWithUI.LiveRoomUserModel model) {
        // 保存创建房间ID
        roomNumber = String.valueOf(roomId);

        // SDK初始化，部署地址
        LiveSDK.init(DeployUtil.getLiveRoomDeployType());

        // 额外购买课程参数
        LiveSDKWithUI.LPExtraInfo lpExtraInfo = new LiveSDKWithUI.LPExtraInfo();
        // An empty course title is sent as the extra info.
        lpExtraInfo.courseTitle = "";

        // 进入房间参数
        LiveSDKWithUI.LPRoomParam lpRoomParam = new LiveSDKWithUI.LPRoomParam();
        lpRoomParam.partnerId = partnerId;
        lpRoomParam.emotionClientType = EmojiLoader.EmotionClientType.Weishi;
        lpRoomParam.clientType = LiveSDKWithUI.LPClientType.Gaotu;
        lpRoomParam.horseRaceMsg = "";
        lpRoomParam.lPExtraInfo = lpExtraInfo;
        lpRoomParam.skinPackage = SkinPackageConfig.getLiveSkinDrawableRes();
        // All six support flags are off; of the feature options, only image sending comes from the
        // caller.
        lpRoomParam.isSupportAirplay = false;
        lpRoomParam.isSupportShare = false;
        lpRoomParam.isSupportGold = false;
        lpRoomParam.isSupportRank = false;
        lpRoomParam.isSupportRedEnvelope = false;
        lpRoomParam.isSupportCallServicePhone = false;
        lpRoomParam.canSendImage = canSendImage;

        // 设置皮肤
        SkinUtil.initSkin();
        // 替换直播间内默认图片
        ResFlavorManager.set("wzl_loading.svga",
                R.mipmap.weishi_bg_wait_teacher,
                R.mipmap.weishi_ic_transparent);

        LiveSDKWithUI.LiveSDKEnterRoomListener liveSDKEnterRoomListener = getLiveSDKEnterRoomListener();

        LiveSDKWithUI.LPRoomExitListener lpRoomExitListener = getLPRoomExitListener();

        // The listener is registered statically before entering; LiveRoomCallback's quit path
        // later resets it to null.
        LiveSDKWithUI.setRoomExitListener(lpRoomExitListener);

        // Types 4 and 6 call enterSmallClass, 7 calls enterFlowRoom, and 1, 2, 3 and 5 call
        // enterRoom, so a roomType of 5 goes to enterRoom. Any other value, 0 included, enters
        // nothing, though roomNumber was already set above.
        switch (roomType) {
            case 4:
            case 6:
                LiveSDKWithUI.enterSmallClass(context, roomId, sign, model, lpRoomParam, liveSDKEnterRoomListener);
                break;
            case 7:
                LiveSDKWithUI.enterFlowRoom(context, roomId, sign, model, lpRoomParam, liveSDKEnterRoomListener);
                break;
            case 1:
            case 2:
            case 3:
            case 5:
                LiveSDKWithUI.enterRoom(context, roomId, sign, model, lpRoomParam,
                        liveSDKEnterRoomListener);
                break;
            default:
                // With no room entered, the exit flag is set straight away.
                WSLiveModule.setExitRoom(true);
                break;
        }
    }


    private static LiveSDKWithUI.LiveSDKEnterRoomListener getLiveSDKEnterRoomListener() {
        return new LiveSDKWithUI.LiveSDKEnterRoomListener() {

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String message) {
                // Only onError sets the exit flag; onLoadingError leaves it unchanged.
                WSLiveModule.setExitRoom(true);
            }

            @Override
            public void onLoadingComplete() {

            }

            @Override
            public void onLoadingError(int code, String message) {

            }
        };
    }

    private static LiveSDKWithUI.LPRoomExitListener getLPRoomExitListener() {
        return new LiveSDKWithUI.LPRoomExitListener() {
            @Override
            public void initInstance(Context context, HashMap<String, Serializable> data) {

            }

            @Override
            public void onRoomExit(final Context context, final LiveSDKWithUI.LPRoomExitCallback lpRoomExitCallback) {
                // 默认弹窗
                CommonDialog commonDialog = CommonDialog.show(context,
                        "提示",
                        "确定要退出吗？",
                        R.string.confirm, R.string.cancel,
                        new CommonDialog.OnCommonDialogClickListener() {
                            @Override
                            public void onCommonDialogClick(CommonDialog.CommonDialogClickType commonDialogClickType) {
                                // Any click type other than Ok leaves the room open and the exit
                                // flag untouched.
                                if (commonDialogClickType == CommonDialog.CommonDialogClickType.Ok) {
                                    // The exit flag is set even when the SDK passed no callback.
                                    if (lpRoomExitCallback != null) {
                                        lpRoomExitCallback.exit();
                                    }

                                    WSLiveModule.setExitRoom(true);
                                }
                            }
                        });
                Window window = commonDialog.getWindow();
                // The six flags are ORed onto the current visibility to hide the status and
                // navigation bars in sticky immersive mode, and only on API 19 or later when a
                // window exists.
                if ((window != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                    View decorView = window.getDecorView();
                    int uiOptions = decorView.getSystemUiVisibility();
                    uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(uiOptions);
                }
                // Touching outside the dialog does not dismiss it, so the user has to choose a
                // button.
                commonDialog.setCanceledOnTouchOutside(false);
                // show is called only when the dialog returned by CommonDialog.show is not already
                // showing.
                if (!commonDialog.isShowing()) {
                    commonDialog.show();
                }
            }
        };
    }

}
