/*
 * Forwards playback UI events to the host callbacks that are stored as static fields on
 * LiveBackUiSDK. Each method reads its listener and checks it for null before calling it, so an
 * unregistered hook does nothing. In that case the void methods simply return, the
 * dialog-producing methods return null and quitLiveBack returns false. The listeners are whatever
 * the LiveBackUiSDK setters last stored, and after LiveBackUiSDK.clear() most of these methods
 * fall back to those null results.
 */
package com.dralania.liveback.ui;

import android.app.Activity;

import com.dralania.liveback.ui.activity.PBRoomRouterListener;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.dralania.liveback.ui.listener.LiveBackProfessionalListener;
import com.dralania.liveback.ui.listener.OnShareListener;
import com.dralania.liveback.ui.model.LiveBackItem;
import com.google.gson.JsonObject;

public class LiveBackAction {

    public static void onWillPlay(LiveBackItem currentData) {
        if (LiveBackUiSDK.liveBackPlayListener != null) {
            LiveBackUiSDK.liveBackPlayListener.onWillPlay(currentData);
        }
    }

    public static void savePlayHistory(LiveBackItem mCurrentItem, int pos, int duration) {
        if (LiveBackUiSDK.liveBackPlayListener != null) {
            // The course comes from the static LiveBackUiSDK.course field, which clear() sets back
            // to null, so the listener must accept a null course.
            LiveBackUiSDK.liveBackPlayListener.onSavePlayHistory(LiveBackUiSDK.course, mCurrentItem, pos, duration);
        }
    }

    public static BaseDialogFragment downloadIconClick() {
        if (LiveBackUiSDK.liveBackDownloadIconListener != null) {
            // Returns whatever dialog the host builds, which may itself be null, so callers must
            // handle a null result from either path.
            return LiveBackUiSDK.liveBackDownloadIconListener.onClick();
        }
        return null;
    }

    public static BaseDialogFragment catalogIconClick(String currentPlayId, PBRoomRouterListener liveRoomRouterListener) {
        if (LiveBackUiSDK.liveBackCatalogIconListener != null) {
            // The listener gets LiveBackUiSDK.getVideoList(), which is the shared playlist itself
            // or a new empty list, never null.
            return LiveBackUiSDK.liveBackCatalogIconListener.onClick(currentPlayId, LiveBackUiSDK.getVideoList(), liveRoomRouterListener);
        }

        return null;
    }

    public static BaseDialogFragment iframeOperationAction(JsonObject jsonObject, LiveBackProfessionalListener liveRoomProfessionalListener) {
        if (LiveBackUiSDK.liveBackIframeOperationActionListener != null) {
            return LiveBackUiSDK.liveBackIframeOperationActionListener.action(jsonObject, liveRoomProfessionalListener);
        }
        return null;
    }

    public static BaseDialogFragment shareIconClick(OnShareListener listener) {
        if (LiveBackUiSDK.onShareListener != null) {
            return LiveBackUiSDK.onShareListener.onShare();
        }
        return null;
    }

    public static void videoListComplete(Activity mContext) {
        if (LiveBackUiSDK.liveBackPlayListener != null) {
            LiveBackUiSDK.liveBackPlayListener.onVideoListComplete(mContext);
        }
    }

    public static boolean quitLiveBack(Activity activity, LiveBackProfessionalListener professionalListener) {
        if (LiveBackUiSDK.liveBackQuitListener != null) {
            // The listener's answer is passed straight back, so the caller sees exactly the
            // boolean the host returned; with no listener the result is false.
            return LiveBackUiSDK.liveBackQuitListener.onQuit(activity, professionalListener);
        }
        return false;
    }

    public static void videoDecode(String key, byte[] value) {
        // LiveBackUiSDK.needVideoDecode() tests the same listener, so callers can check it before
        // building the key and bytes.
        if (LiveBackUiSDK.liveBackVideoDecodeListener != null) {
            LiveBackUiSDK.liveBackVideoDecodeListener.onVideoDecode(key, value);
        }
    }
}
