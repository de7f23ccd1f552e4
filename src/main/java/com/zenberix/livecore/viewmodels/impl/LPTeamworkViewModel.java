/*
 * Handles the client's part in group discussion. It reacts to room-server invite and invite-close
 * signals by entering or leaving the teamwork AV room and by starting or stopping the teamwork
 * recorder. It also passes through group member lists, group media and group broadcasts.
 * `mediaInviteUserId` holds the inviter: it is set on invite and cleared on close or when that
 * user leaves the room. The constructor calls `start`, and `destroy` disposes the three
 * subscriptions `start` creates.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomTeamworkBroadcastResult;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.viewmodels.TeamworkVM;
import com.zenberix.livecore.wrapper.LPRecorder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class LPTeamworkViewModel extends LPBaseViewModel implements TeamworkVM {

    private Disposable disposableOfMediaInvite;
    private Disposable disposableOfMediaInviteClose;
    private Disposable disposableOfUserOut;
    /**
     * Non-null only between an invite and its close or the inviter's departure; `isTAWatching`
     * reads it.
     */
    private String mediaInviteUserId = null;

    public LPTeamworkViewModel(LPSDKContext context) {
        super(context);
        start();
    }

    @Override
    public void start() {
        disposableOfMediaInvite = getLPSDKContext().getRoomServer().getObservableOfTeamworkMediaInvite()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResRoomTeamworkMediaInvite -> {
                    // The inviter is recorded first, then the teamwork room is entered before the
                    // recorder publishes into it.
                    mediaInviteUserId = lpResRoomTeamworkMediaInvite.userId;
                    getLPSDKContext().getAVManager().enterTeamworkRoom();
                    // 视频请求邀请
                    mediaPublish();
                });

        disposableOfMediaInviteClose = getLPSDKContext().getRoomServer().getObservableOfTeamworkMediaInviteClose()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResRoomTeamworkMediaInvite -> {
                    // Clears the inviter, stops publishing and then leaves the room; the same
                    // three steps run when the inviter leaves.
                    mediaInviteUserId = null;
                    mediaStop();
                    getLPSDKContext().getAVManager().leaveTeamworkRoom();
                });

        disposableOfUserOut = getLPSDKContext().getGlobalVM().getPublishSubjectUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomUserOutModel>() {
                    @Override
                    public void call(LPResRoomUserOutModel lpResRoomUserOutModel) {
                        // Only the departure of the user who sent the invite ends the session;
                        // other departures are ignored.
                        if (mediaInviteUserId != null && mediaInviteUserId.equals(lpResRoomUserOutModel.userId)) {
                            mediaInviteUserId = null;
                            mediaStop();
                            getLPSDKContext().getAVManager().leaveTeamworkRoom();
                        }
                    }
                });
    }

    /**
     * 获取小组讨论列表
     */
    @Override
    public void requestTeamworkList() {
        // The request uses the context's teamwork id; the reply arrives through
        // `getObservableOfTeamworkList`.
        String teamworkId = getLPSDKContext().getTeamworkId();
        getLPSDKContext().getRoomServer().requestTeamworkUserList(teamworkId);
    }

    /**
     * 小组用户列表返回
     */
    @Override
    public Observable<List<String>> getObservableOfTeamworkList() {
        return getLPSDKContext().getRoomServer().getObservableOfTeamworkUserList().map(lpResRoomTeamworkUserList -> lpResRoomTeamworkUserList.userList);
    }

    /**
     * 小组用户列表变化观察者
     */
    @Override
    public Observable<List<String>> getObservableOfTeamworkListChange() {
        return getLPSDKContext().getRoomServer().getObservableOfTeamworkUserListChange().map(lpResRoomTeamworkUserList -> lpResRoomTeamworkUserList.userList);
    }

    /**
     * 小组媒体流发布
     */
    @Override
    public io.reactivex.Observable<IMediaModel> getObservableOfTeamworkMedia() {
        // The map widens the element type to `IMediaModel` and `toObservable` converts the
        // server's `Flowable`.
        return getLPSDKContext().getRoomServer().getObservableOfTeamworkMediaPublish().<IMediaModel>map(iMediaModel -> iMediaModel).toObservable();
    }

    /**
     * 小组讨论中发送广播
     */
    @Override
    public void sendTeamBroadcast(Object object) {
        // The payload is turned into a JSON object by `LPJsonUtils` and sent under the current
        // teamwork id.
        getLPSDKContext().getRoomServer().requestTeamworkSend(getTeamworkId(), LPJsonUtils.toJsonObject(object));
    }

    /**
     * 小组订阅 quiz
     */
    @Override
    public Observable<LPResRoomTeamworkBroadcastResult> getObservableOfTeamBroadcast() {
        return getLPSDKContext().getRoomServer().getObservableOfTeamworkQuizResult();
    }

    @Override
    public String getTeamworkId() {
        return getLPSDKContext().getTeamworkId();
    }

    @Override
    public String getTeamworkGroupId() {
        return getLPSDKContext().getTeamworkGroupId();
    }


    @Override
    public boolean isTAWatching() {
        // Both null and empty ids count as not watching.
        return !TextUtils.isEmpty(mediaInviteUserId);
    }

    @Override
    public void destroy() {
        LPRxUtils.dispose(disposableOfMediaInvite);
        LPRxUtils.dispose(disposableOfMediaInviteClose);
        LPRxUtils.dispose(disposableOfUserOut);
    }

    private void mediaPublish() {
        // Publishes, attaches video only while the camera is on, then signals the new state.
        LPRecorder lpRecorder = getLPSDKContext().getAVManager().getTeamworkRecorder();
        lpRecorder.publish();
        if (lpRecorder.isCameraOn()) {
            lpRecorder.attachVideo();
        }
        lpRecorder.sendSignal();
    }

    private void mediaStop() {
        LPRecorder lpRecorder = getLPSDKContext().getAVManager().getTeamworkRecorder();
        // A recorder that is not publishing is left alone and no signal is sent.
        if (lpRecorder.isPublishing()) {
            lpRecorder.stopPublishing();
            lpRecorder.sendSignal();
        }
    }
}
