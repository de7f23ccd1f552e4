/*
 * Declares the speaking-queue contract for a live room: raise-hand applies, picks onto and off the
 * stage, muting, media and stage changes, and speak invites. Each request method returns void, so
 * any reply can reach callers only through the observables or the two list getters. getApplyList
 * and getSpeakQueueList give plain lists read on demand, while everything else arrives as a
 * stream. start and destroy sit with the request methods as the lifecycle pair.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMicrollActiveUserModel;
import com.zenberix.livecore.models.LPSpeakInviteModel;
import com.zenberix.livecore.models.imodels.IMediaControlModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteAllModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomStageListModel;

import io.reactivex.Observable;

import java.util.List;

/**
 * The pick and pick-notice streams share LPResRoomMicrollPickModel, as stage change and stage
 * cache share LPResRoomStageListModel. So a subscriber tells those events apart only by the stream
 * it joined.
 */
public interface SpeakQueueVM {

    /**
     * 连麦类型
     */
    Observable<LPMicrollActiveUserModel> getObservableOfMicrollType();

    /**
     * 上台申请
     */
    Observable<LPResRoomMicrollApplyModel> getObservableOfMicrollApply();

    /**
     * 上台下麦操作
     */
    Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPick();

    /**
     * 上台下麦通知
     */
    Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPickNotice();

    /**
     * 举手上台顺序更新
     */
    Observable<LPResRoomMicrollOrderUpdate> getObservableOfMicrollOrderUpdate();

    /**
     * 举手等待队列
     */
    List<IUserModel> getApplyList();

    /**
     * 已经连麦的列表
     */
    List<IMediaModel> getSpeakQueueList();

    /**
     * 直播间在麦的学生列表
     */
    Observable<List<IMediaModel>> getObservableOfActiveUsers();

    /**
     * 禁言
     */
    Observable<LPResMuteUserModel> getObservableOfMuteUser();


    /**
     * 全体禁言
     */
    Observable<LPResMuteAllModel> getObservableOfMuteAll();

    /**
     * 禁言缓存
     */
    Observable<LPResMuteCacheModel> getObservableOfMuteCache();

    /**
     * 开始讲课信令
     */
    Observable<LPJsonModel> getObservableOfStartTalkOperation();

    /**
     * 新增音视频
     */
    Observable<IMediaModel> getObservableOfMediaNew();

    /**
     * 音视频发布
     */
    Observable<IMediaModel> getObservableOfMediaPublish();

    /**
     * 音视频断线
     */
    Observable<IMediaModel> getObservableOfMediaClose();

    /**
     * 音视频切换
     */
    Observable<IMediaModel> getObservableOfMediaChange();

    /**
     * Unlike the other media streams, which carry IMediaModel, this one carries
     * IMediaControlModel.
     */
    Observable<IMediaControlModel> getObservableOfMediaControl();

    /**
     * rtc 信息
     */
    Observable<LPResRoomStageListModel> getObservableOfStageChange();

    /**
     * 直播间在麦 rtc 信息
     */
    Observable<LPResRoomStageListModel> getObservableOfStageCache();

    /**
     * 排麦邀请
     */
    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    //请求操作的方法
    void start();

    /**
     * Declared next to start with no return value, so the interface itself imposes no call order
     * between the two.
     */
    void destroy();

    /***
     * 申请连麦
     * */
    void requestMicrollApply(int type);

    /***
     * 同意上麦
     * */
    void requestMicrollPick(int type, int status);

    /***
     * 取消连麦
     * */
    void requestMicrollApplyCancel();

    /***
     * 禁言单个连麦人员
     * */
    void requestMuteUser(String userId, String muteType);

    /***
     * 获取直播间上麦列表
     * */
    void requestStageList();

    /***
     * 获取上麦中的学生列表
     * */
    void requestActiveUsers();

    //发送邀请用来排麦
    void sendSpeakInvite(int type);

    /**
     * Names the user by id string, whereas requestMicrollPick takes only type and status ints and
     * no user.
     */
    void closeOtherSpeak(String userId);
}
