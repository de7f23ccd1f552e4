/*
 * Declares the presenter and view interfaces for the microll (mic-up) feature. The presenter
 * exposes room, user and group lookups, stream publishing and playback control, permission checks
 * and the apply, cancel and pick requests. The view receives media list updates, the microll state
 * callbacks and permission failures. Two int codes are declared alongside these interfaces.
 */
package com.baijiahulian.live.ui.micpresenter;

import android.graphics.Bitmap;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.LPRecorder;

import java.util.List;
import java.util.Map;

public class MicUpContract {
    public static final int CODE_MICROLL_SUCCESS = 0;
    public static final int CODE_MICROLL_CANCEL = 2;

    /**
     * Presenter methods fall into lookups (user, room, groups), media control (publish, stop,
     * audio and video attach/detach), permission checks and microll requests.
     */
    public interface Presenter extends BasePresenter {
        void goldCoinsIncrease(int goldCoins,int type);


        void relocateVideoFragment();

        void showMicrophoneHint(String msg);
        LPSignalUserLoginModel getCurrentUser();
        LiveSDKWithUI.LPRoomParam getRoomParam();
        LiveSDKWithUI.LPClientType getClientType();
        String getCurrentUserGroupId();
        Map<String, LiveSDKWithUI.LPSubClassInfo> getSubClassInfos();
        String getGroupName(String uid);
        LPGroupMapModel getGroupMap();
        boolean isParentRoom();

        void onMicrollEventReport(String content, String uid, String evenType);

        //开始推流
        void mediaPublish();

        //推流取消
        void mediaStopPublish();

        void mediaOnStop();
        void rePlaySetBuffer();

        //请求连麦
        void requestMicrollApply(int type);

        //取消连麦申请
        void requestMicrollApplyCancel();

        //连麦
        void requestMicrollPick(int time);

        LPPlayerType getRoomEngineType();
        LPPlayer getPlayer();
        LPRecorder getRecorder();
        boolean checkCreamPermission();
        boolean checkMicPermission();
        void attachAudio();
        void detachAudio();
        void detachVideo();
        /**
         * Takes two separate flags, so audio and video recording can be switched independently.
         */
        void setRecordingAudioVideo(boolean isRecordingAudio, boolean isRecordingVideo);
        void sendVideoSnap(Bitmap bitmap);
    }

    /**
     * Bound to this contract's Presenter through the BaseView type parameter.
     */
    public interface View extends BaseView<Presenter> {
        /**
         * Media arrives as an initial list, then per-model new, change and close notifications.
         */
        void initMediaList(List<IMediaModel> mediaList);
        void mediaNew(IMediaModel mediaModel);
        void mediaChange(IMediaModel mediaModel);
        void mediaClose(IMediaModel mediaModel);
        void initRecordingView();

        void checkPermissionFailed();

        /**
         * Microll lifecycle callbacks: down, apply, a change of audio and video state, success,
         * success notice and queue order updates.
         */
        void microllDown();
        void microllApply(LPResRoomMicrollApplyModel model);
        void microllChange(boolean isAudio, boolean isVideo);
        void microllSuccess(LPResRoomMicrollPickModel model);
        void microllSuccessNotice(LPResRoomMicrollPickModel model);
        void microllOrderUpdate(LPResRoomMicrollOrderUpdate model);

        void requestMicroll();

        void videoRenderComplete(String url);
    }
}
