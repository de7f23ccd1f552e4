/*
 * Runs the mic-up flow of a live room. subscribe connects up to nine room streams (new, changed
 * and closed media, queue order updates, applications, picks, pick notices, remote media control
 * and player first frames) to view callbacks on the main thread, and unSubscribe disposes them.
 * Requests and recorder operations go through the router's live room, so setRouter must run before
 * subscribe; destroy clears the router and view, and after that most methods do nothing. The mode
 * of the latest pick is kept in microllMode for later picks, and a remote hang-up resets it to -1.
 * Apply, pick and hang-up are reported as events carrying the order id and the rolling type.
 */
package com.baijiahulian.live.ui.micpresenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.baijiahulian.live.ui.microphone.MicHelper;
import com.valravia.android.zenberix_basesdk.util.RxUtils;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.models.imodels.IMediaControlModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.LPRecorder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MicUpPresenter implements MicUpContract.Presenter {
    public static final int CONNECT_TYPE_MIC = 1;     // 只连麦
    public static final int CONNECT_TYPE_VIDEO = 2;     // 音视频连麦
    public static final int CONNECT_STATE_APPLY = 1;     // 申请
    public static final int CONNECT_STATE_UP = 2;        //上麦
    public static final int MEDIA_REPLY_CODE = 0;
    /**
     * Passed to the recorder's changeOperationCode in mediaOnStop just before audio and video are
     * both switched off.
     */
    public static final int MEDIA_ON_STOP_CODE = 1;
    private Disposable disposableOfMediaNew;// 连麦列表
    private Disposable disposableOfMediaChange;// 连麦状态变更
    private Disposable disposableOfMediaClose;// 连麦关闭
    private Disposable disposableOfMicrollUpdate;// 订阅队列
    private Disposable disposableOfMicrollApply;// 连麦申请
    private Disposable disposableOfMicrollPick;// 连麦选择
    private Disposable disposableOfMicrollPickNotice;// 连麦选择通知
    private Disposable disposableOfRemoteMediaControl;// 关闭连麦
    private Disposable disposableOfVideoSizeChange;//视频渲染完成回调

    /**
     * Filled by initViewData from activeUserList, keeping only non-teacher users whose audio or
     * video state fits the rolling type, and then handed to the view as its initial media list.
     */
    private List<IMediaModel> allMediaList = new ArrayList<>();

    private MicUpContract.View view;
    private LiveRoomRouterListener routerListener;

    private int rollingType;  //连麦方式
    private String microllId; //本次连麦活动的唯一ID
    private int microllMode = -1;   // -1 表示没有处于连麦状态
    /**
     * May be null. It is read only by initViewData during subscribe, and never afterwards.
     */
    private List<IMediaModel> activeUserList;//活动用户列表

    /**
     * Passes a null list, so initViewData adds nothing and the view never receives initMediaList.
     */
    public MicUpPresenter(MicUpContract.View view, int rollingType, String microllId) {
        this(view, null, rollingType, microllId);

    }

    /**
     * The list is kept by reference and filtered later in subscribe, not here, so changes the
     * caller makes before subscribe are seen.
     */
    public MicUpPresenter(MicUpContract.View view, List<IMediaModel> list, int rollingType, String microllId) {
        this.view = view;
        allMediaList.clear();
        this.activeUserList = list;
        this.rollingType = rollingType;
        this.microllId = microllId;
    }

    @Override
    public void setRouter(BaseRouter router) {
        this.routerListener = (LiveRoomRouterListener) router;
    }

    @Override
    public void subscribe() {
        // Runs before the room check below, so the initial list reaches the view even when no
        // speak queue exists and no stream gets subscribed.
        initViewData();
        // Without a room or a speak queue, no stream below is subscribed and every disposable
        // stays null.
        if (routerListener.getLiveRoom() == null || routerListener.getLiveRoom().getSpeakQueueVM() == null)
            return;
        //监听新的音视频流
        disposableOfMediaNew = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMediaNew()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<IMediaModel>() {
                    @Override
                    public void call(IMediaModel iMediaModel) {
                        // When no teacher is known, every new stream is shown. Otherwise streams
                        // whose user id matches the teacher's are dropped, so the view only lists
                        // other users.
                        if (routerListener.getLiveRoom().getTeacherUser() == null) {
                            view.mediaNew(iMediaModel);
                        } else {
                            if (view != null && !iMediaModel.getUser().getUserId().equals(routerListener.getLiveRoom().getTeacherUser().getUserId())) {
                                view.mediaNew(iMediaModel);
                            }
                        }

                    }
                });


        disposableOfMediaChange = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMediaChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<IMediaModel>() {
                    @Override
                    public void call(IMediaModel iMediaModel) {
                        // Applies the same teacher filter as new media, here to changes in media
                        // state.
                        if (view != null && routerListener.getLiveRoom().getTeacherUser() == null) {
                            view.mediaChange(iMediaModel);
                        } else if (view != null && !iMediaModel.getUser().getUserId().equals(routerListener.getLiveRoom().getTeacherUser().getUserId())) {
                            view.mediaChange(iMediaModel);
                        }
                    }
                });

        //关闭音视频
        disposableOfMediaClose = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMediaClose()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<IMediaModel>() {
                    @Override
                    public void call(IMediaModel iMediaModel) {
                        // Closures are forwarded without the teacher filter, so a teacher stream
                        // closing also reaches the view.
                        if (view != null) {
                            view.mediaClose(iMediaModel);
                        }

                    }
                });

        //连麦订单信息更新
        disposableOfMicrollUpdate = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMicrollOrderUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollOrderUpdate>() {
                    @Override
                    public void call(LPResRoomMicrollOrderUpdate lpResRoomMicrollOrderUpdate) {
                        if (view != null) {
                            view.microllOrderUpdate(lpResRoomMicrollOrderUpdate);
                        }
                    }
                });

        // 学生申请成功
        disposableOfMicrollApply = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMicrollApply()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollApplyModel>() {
                    @Override
                    public void call(LPResRoomMicrollApplyModel model) {
                        if (view != null) {
                            view.microllApply(model);
                        }
                    }
                });

        // 连麦成功，显示连麦视图
        disposableOfMicrollPick = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMicrollPick()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollPickModel>() {
                    @Override
                    public void call(LPResRoomMicrollPickModel lpResRoomMicrollPickModel) {
                        if (view != null) {
                            // Stores the pick's mode before notifying anyone, so a later
                            // requestMicrollPick sends this mode. The update happens only while a
                            // view is attached.
                            microllMode = lpResRoomMicrollPickModel.mode;
                            if (routerListener != null) {
                                routerListener.notifyTeamworkMicrollPick();
                            }
                            // After the success view is shown, the pick is reported with the order
                            // id, the rolling type as text and a fixed action code.
                            view.microllSuccess(lpResRoomMicrollPickModel);
                            // 连麦成功 埋点
                            onMicrollEventReport(microllId, String.valueOf(rollingType), "5586570918193152");
                        }
                    }
                });

        // 连麦成功通知
        disposableOfMicrollPickNotice = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMicrollPickNotice()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollPickModel>() {
                    @Override
                    public void call(LPResRoomMicrollPickModel lpResRoomMicrollPickModel) {
                        if (view != null) {
                            view.microllSuccessNotice(lpResRoomMicrollPickModel);
                        }
                    }
                });

        // 老师挂断
        disposableOfRemoteMediaControl = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMediaControl()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<IMediaControlModel>() {
                    @Override
                    public void call(IMediaControlModel iMediaControlModel) {
                        // When isApplyAgreed is false, the session has ended for this user: the
                        // mode resets to -1, the view goes off-mic, teamwork is told and a down
                        // event is reported. Otherwise only the audio and video flags go to the
                        // view. If both are off, teamwork is also told, but microllMode keeps its
                        // value.
                        if (!iMediaControlModel.isApplyAgreed()) {//老师挂断
                            microllMode = -1;
                            view.microllDown();
                            if (routerListener != null) {
                                routerListener.notifyTeamworkMicrollDownOrEnd();
                            }
                            // 下麦 埋点
                            onMicrollEventReport(microllId, String.valueOf(rollingType), "5586572270921728");
                        } else {//老师同意申请，异常观察
                            view.microllChange(iMediaControlModel.isAudioOn(), iMediaControlModel.isVideoOn());
                            if (!iMediaControlModel.isAudioOn() && !iMediaControlModel.isVideoOn()) {
                                if (routerListener != null) {
                                    routerListener.notifyTeamworkMicrollDownOrEnd();
                                }
                            }
                        }
                    }
                });

        // The first-frame stream exists only when the room has a player. Without one,
        // disposableOfVideoSizeChange stays null.
        LPPlayer player = routerListener.getLiveRoom().getPlayer();
        if (player != null) {
            //监听视频播放成功
            disposableOfVideoSizeChange = player.getObservableOfFirstFrame()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> {
                        if (view != null) {
                            // The view receives the id of the user whose video produced its first
                            // frame.
                            view.videoRenderComplete(model.userId);
                        }
                    });

        }
    }

    /**
     * Keeps every user when no room or teacher is known, and otherwise every user except the
     * teacher. In Video rolling, a user qualifies with audio or video on. In Voice rolling, audio
     * must be on, so a user with only video on is skipped. Any other rolling type adds no one.
     * continue stops a user who matches the first test from also being checked by the second. The
     * view is called only when activeUserList has entries.
     */
    private void initViewData() {
        if (activeUserList != null && activeUserList.size() > 0) {
            for (IMediaModel u : activeUserList) {
                if (routerListener.getLiveRoom() == null || routerListener.getLiveRoom().getTeacherUser() == null ||
                        !u.getUser().getUserId().equals(routerListener.getLiveRoom().getTeacherUser().getUserId())) {
                    // 每个用户只加入一次
                    if (rollingType == LPConstants.MicrollType.Video.getType() && (u.isAudioOn() || u.isVideoOn())) {
                        allMediaList.add(u);
                        continue;
                    }
                    if (rollingType == LPConstants.MicrollType.Voice.getType() && u.isAudioOn()) {
                        allMediaList.add(u);
                        continue;
                    }
                }
            }
            if (view != null) {
                view.initMediaList(allMediaList);
            }
        }
    }

    @Override
    public LPPlayer getPlayer() {
        return routerListener.getLiveRoom().getPlayer();
    }

    //学生申请连麦
    @Override
    public void requestMicrollApply(int microllMode) {
        if (routerListener != null) {

            //XStream 引擎下使用 TCP 连接时不发起申请
            if (routerListener.getLiveRoom().getRoomEngineType() == LPPlayerType.XStream_SDK) {
                if (routerListener.getLiveRoom().getPlayer() != null
                        && routerListener.getLiveRoom().getPlayer().getLinkType() == LPConstants.LPLinkType.TCP) {
                    return;
                }
            }
            // The parameter hides the field of the same name, so applying leaves the stored
            // microllMode unchanged.
            routerListener.getLiveRoom().getSpeakQueueVM().requestMicrollApply(microllMode);
            // 连麦申请 埋点
            onMicrollEventReport(microllId, String.valueOf(rollingType), "5586569835538432");
        }
    }

    //老师在同意连麦申请时 请求服务器
    @Override
    public void requestMicrollPick(int userNumber) {
        if (routerListener != null) {
            // Sends the mode recorded from the last pick. That is -1 if no pick has arrived yet or
            // a hang-up has reset it.
            routerListener.getLiveRoom().getSpeakQueueVM().requestMicrollPick(userNumber, microllMode);
        }

    }

    @Override
    public void requestMicrollApplyCancel() {
        if (routerListener != null) {
            routerListener.getLiveRoom().getSpeakQueueVM().requestMicrollApplyCancel();
        }
    }

    @Override
    public Map<String, LiveSDKWithUI.LPSubClassInfo> getSubClassInfos() {
        // Every link of the chain is null-checked, and null is returned when any link is missing.
        // Callers such as getGroupName must handle a null result.
        if (routerListener != null && routerListener.getRoomParam() != null && routerListener.getRoomParam().lPExtraInfo != null && routerListener.getRoomParam().lPExtraInfo.subClassInfos != null) {
            return MicHelper.dealWithSubClassData(routerListener.getRoomParam().lPExtraInfo.subClassInfos);
        }
        return null;
    }

    /**
     * 根据组id查找对应的老师名称；非父房间时直接返回课程简介中“班”之前的部分
     */
    @Override
    public String getGroupName(String groupId) {
        if (routerListener == null)
            return "";
        // 非父课堂
        if (!routerListener.isParentRoom() && getRoomParam() != null && getRoomParam().lPExtraInfo != null
                && !TextUtils.isEmpty(getRoomParam().lPExtraInfo.courseSummary)) {
            // Keeps the text before the first 班. If the character is absent, split returns the
            // whole summary, so the full summary becomes the name.
            return getRoomParam().lPExtraInfo.courseSummary.split("班")[0];
        }
        LPGroupMapModel groupMapModel = routerListener.getGroupMap();
        if (groupMapModel == null)
            return "";
        String teacherInfo = "";
        // groupInfo maps a key to a group id. When an entry's value equals groupId and the
        // sub-class info holds that key, its teacher name is taken. The loop does not stop at a
        // match, so the last matching entry wins, and "" is returned when nothing matches.
        // getSubClassInfos is rebuilt for each check.
        for (Map.Entry<String, String> entry : groupMapModel.groupInfo.entrySet()) {
            String name = entry.getValue();
            String key = entry.getKey();
            if (getSubClassInfos() != null && getSubClassInfos().get (key) != null) {
                if (name.equals(groupId)) {
                    teacherInfo = getSubClassInfos().get (key).teacherName;
                }
            }
        }
        return teacherInfo;
    }

    @Override
    public LPPlayerType getRoomEngineType() {
        if (routerListener != null) {
            return routerListener.getLiveRoom().getRoomEngineType();
        }
        // The engine type returned when no router is set.
        return LPPlayerType.AV_SDK;
    }

    @Override
    public void attachAudio() {
        if (routerListener != null) {
            // Attaches only when audio is currently detached, so the player buffer is reset only
            // after a real change.
            if (!routerListener.getLiveRoom().getRecorder().isAudioAttached()) {
                routerListener.getLiveRoom().getRecorder().attachAudio();
                rePlaySetBuffer();
            }
        }
    }

    @Override
    public void detachAudio() {
        if (routerListener != null) {
            if (routerListener.getLiveRoom().getRecorder().isAudioAttached()) {
                routerListener.getLiveRoom().getRecorder().detachAudio();
                rePlaySetBuffer();
            }
        }
    }

    @Override
    public void setRecordingAudioVideo(boolean audio, boolean video) {
        if (routerListener != null) {
            // Compared before the recorder is updated, because afterwards the attached flags
            // already match the request. For example, asking for audio on and video off while both
            // are attached gives a video mismatch, so the buffer is reset.
            boolean inRoomChange = audio != routerListener.getLiveRoom().getRecorder().isAudioAttached() ||
                    video != routerListener.getLiveRoom().getRecorder().isVideoAttached();
            routerListener.getLiveRoom().getRecorder().setRecordingAudioVideo(audio, video);
            if (inRoomChange)// 音视频状态变化时重置播放器缓冲
                rePlaySetBuffer();
        }
    }

    @Override
    public void detachVideo() {
        if (routerListener != null) {
            if (routerListener.getLiveRoom().getRecorder().isVideoAttached()) {
                // Unlike detachAudio, detaching video does not reset the player buffer.
                routerListener.getLiveRoom().getRecorder().detachVideo();
            }
        }
    }

    @Override
    public void mediaPublish() {
        if (routerListener != null) {
            // Publishes only when not already publishing, so repeated calls start the stream once.
            if (!routerListener.getLiveRoom().getRecorder().isPublishing()) {
                routerListener.getLiveRoom().getRecorder().publish();
            }
        }
    }

    @Override
    public void mediaStopPublish() {
        // Null-checks the room and the recorder, unlike mediaPublish, so it can be called when the
        // room has no recorder.
        if (routerListener != null && routerListener.getLiveRoom() != null
                && routerListener.getLiveRoom().getRecorder() != null
                && routerListener.getLiveRoom().getRecorder().isPublishing()) {
            routerListener.getLiveRoom().getRecorder().stopPublishing();
        }
    }

    @Override
    public LPSignalUserLoginModel getCurrentUser() {
        if (routerListener != null && routerListener.getLiveRoom() != null)
            return routerListener.getLiveRoom().getCurrentUser();
        return null;
    }

    /**
     * 获取当前学生组id(没有父房间用户信息时返回空字符串)
     */
    @Override
    public String getCurrentUserGroupId() {
        // Each level of the enter-room config is null-checked. The numeric group id is returned as
        // text, or "" when any level is missing.
        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getEnterRoomConfig() != null
                && routerListener.getLiveRoom().getEnterRoomConfig().parentRoomInfo != null && routerListener.getLiveRoom().getEnterRoomConfig().parentRoomInfo.enterRoomParentUser != null)
            return String.valueOf(routerListener.getLiveRoom().getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.groupId);
        return "";
    }

    @Override
    public void rePlaySetBuffer() {
        // Called after each audio attach change made in this class. It does nothing while the room
        // has no player.
        if (routerListener != null && routerListener.getLiveRoom() != null
                && routerListener.getLiveRoom().getPlayer() != null) {
            routerListener.getLiveRoom().getPlayer().rePlaySetBuffer();
        }
    }

    @Override
    public LPRecorder getRecorder() {
        if (routerListener != null)
            return routerListener.getLiveRoom().getRecorder();
        return null;
    }

    @Override
    public LiveSDKWithUI.LPRoomParam getRoomParam() {
        if (routerListener != null) {
            return routerListener.getRoomParam();
        }
        return null;
    }

    @Override
    public LiveSDKWithUI.LPClientType getClientType() {
        if (routerListener != null)
            return routerListener.getClientType();
        // The client type returned when no router is set.
        return LiveSDKWithUI.LPClientType.Gaotu;
    }

    @Override
    public void onMicrollEventReport(String orderId, String type, String action) {
        if (routerListener != null) {
            // Passes the order id, type and action code unchanged to the room's event manager.
            // Nothing is reported without a router.
            routerListener.getLiveRoom().getHubbleManager().onMicrollEvent(orderId, type, action);
        }
    }

    @Override
    public void sendVideoSnap(Bitmap bitmap) {
        if (routerListener != null) {
            routerListener.sendVideoSnap(bitmap);
        }
    }

    @Override
    public void relocateVideoFragment() {
        if (routerListener != null)
            routerListener.relocateVideoFragment();
    }

    /**
     * 展示提示信息
     */
    @Override
    public void showMicrophoneHint(String string) {
        if (routerListener != null)
            routerListener.showMicrophoneHint(string);

    }

    @Override
    public boolean checkMicPermission() {
        return routerListener != null && routerListener.checkMicPermission();
    }

    @Override
    public boolean checkCreamPermission() {
        return routerListener != null && routerListener.checkCameraPermission();
    }

    @Override
    public void goldCoinsIncrease(int count, int signalType) {
        if (routerListener != null) {
            routerListener.goldCoinsIncrease(count, signalType);
        }
    }

    @Override
    public LPGroupMapModel getGroupMap() {
        if (routerListener != null)
            return routerListener.getGroupMap();
        return null;
    }

    /**
     * 关闭本地已打开的摄像头和音频
     */
    @Override
    public void mediaOnStop() {
        // Acts only when audio or video is attached. It sets the stop operation code before
        // switching both off, then resets the player buffer.
        if (routerListener != null && routerListener.getLiveRoom() != null
                && routerListener.getLiveRoom().getRecorder() != null &&
                (routerListener.getLiveRoom().getRecorder().isAudioAttached() || routerListener.getLiveRoom().getRecorder().isVideoAttached())) {
            routerListener.getLiveRoom().getRecorder().changeOperationCode(MEDIA_ON_STOP_CODE);
            routerListener.getLiveRoom().getRecorder().setRecordingAudioVideo(false, false);
            rePlaySetBuffer();
        }
    }

    @Override
    public boolean isParentRoom() {
        return routerListener != null && routerListener.isParentRoom();
    }

    public void requestMicroll() {
        if (view != null) {
            view.requestMicroll();
        }
    }

    /**
     * True when the recorder has audio or video attached, whatever the value of microllMode.
     */
    private boolean isMicrollUp() {
        return routerListener != null && routerListener.getLiveRoom() != null
                && routerListener.getLiveRoom().getRecorder() != null &&
                (routerListener.getLiveRoom().getRecorder().isVideoAttached() || routerListener.getLiveRoom().getRecorder().isAudioAttached());
    }

    @Override
    public void unSubscribe() {
        // Disposes all nine subscriptions but keeps the view and router. destroy is what clears
        // those two.
        RxUtils.unSubscribe(disposableOfMediaNew);
        RxUtils.unSubscribe(disposableOfMediaChange);
        RxUtils.unSubscribe(disposableOfMediaClose);
        RxUtils.unSubscribe(disposableOfMicrollUpdate);
        RxUtils.unSubscribe(disposableOfMicrollApply);
        RxUtils.unSubscribe(disposableOfMicrollPick);
        RxUtils.unSubscribe(disposableOfRemoteMediaControl);
        RxUtils.unSubscribe(disposableOfVideoSizeChange);
        RxUtils.unSubscribe(disposableOfMicrollPickNotice);
    }

    @Override
    public void destroy() {
        // Clears only the references. Subscriptions stay active until unSubscribe disposes them.
        routerListener = null;
        view = null;
    }

    /**
     * Forwards a failed permission check to the view when one is attached.
     */
    public void checkPermissionFailed() {
        if (view != null) {
            view.checkPermissionFailed();
        }
    }
}
