/*
 * Declares the small-class discussion contract: streams for the group list, its changes, the media
 * playing and team broadcasts, plus calls to start, destroy, refresh the list and broadcast.
 * Getters give the team id, group id and whether a TA is watching. sendTeamBroadcast accepts any
 * Object as its payload.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomTeamworkBroadcastResult;

import io.reactivex.Observable;

import java.util.List;

/**
 * 小班讨论接口
 *
 */
public interface TeamworkVM {

    /**
     * 小班讨论列表
     */
    Observable<List<String>> getObservableOfTeamworkList();

    /**
     * 小班讨论内容变化
     */
    Observable<List<String>> getObservableOfTeamworkListChange();

    /**
     * 正在播放小班讨论内容
     */
    Observable<IMediaModel> getObservableOfTeamworkMedia();

    /**
     * 小班讨论广播
     */
    Observable<LPResRoomTeamworkBroadcastResult> getObservableOfTeamBroadcast();

    //请求操作的方法
     void start();

     void destroy();

    /**
     * 请求最新分组列表
     */
    void requestTeamworkList();

    /**
     * 被分在小班讨论 id
     */
    String getTeamworkId();

    /**
     * 分在的组 id
     */
    String getTeamworkGroupId();

    /**
     * TA 是否在观看
     */
    boolean isTAWatching();

    //发送小班讨论消息
    void sendTeamBroadcast(Object message);

}
