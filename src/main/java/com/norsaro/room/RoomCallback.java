package com.norsaro.room;

import java.nio.ByteBuffer;

/**
 * 引擎回调
 *
 */
public interface RoomCallback {
	
	/**
	 * 登录
	 */
	public void onLoginSuccessed();
	
    /**
     * 本地用户加入房间回调
     */
    public void onLocalUserJoined();

    /**
     * 本地用户离开房间回调
     * @param error 离开房间错误
     */
    public void onLocalUserLeaved(Room.EngineErrorTypeT error);

    /**
     * 需要重新加入通话回调
     */
    public void onCallNeedRejoin();

    /**
     * 远端用户加入房间回调
     * @param participantName 远端用户UID
     */
    public void onRemoteUserJoined(String participantName);

    /**
     * 远端用户离开房间回调
     * @param participantName 远端用户UID
     */
    public void onRemoteUserLeaved(String participantName);

    /**
     * 远端用户第一帧远端视频流解码成功的回调函数
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     * @param trackId 视频轨ID
     */
    public void onFirstVideoFrameReceived(String participantName, String streamId, String trackId);

    /**
     * 远端视频大小改变时的回调函数
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     * @param width 视频宽度
     * @param height 视频高度
     */
    public void onRemoteVideoResize(String participantName, String streamId, int width, int height);

    /**
     * 远端音频源加入回调
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     * @param trackId 音频轨ID
     */
    public void onRemoteAudioSourceAdded(String participantName, String streamId, String trackId);

    /**
     * 远端用户音频源移除回调
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     */
    public void onRemoteAudioSourceRemoved(String participantName, String streamId);

    /**
     * 远端视频源加入回调
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     * @param trackId 视频轨ID
     */
    public void onRemoteVideoSourceAdded(String participantName, String streamId, String trackId);

    /**
     * 远端用户视频源移除回调
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     */
    public void onRemoteVideoSourceRemoved(String participantName, String streamId);

    /**
     * 远端视频流创建回调
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     * @param trackId streamId流中的视频轨ID
     */
    public void onRemoteVideoStreamCreated(String participantName, String streamId, String trackId);

    /**
     * 远端视频流移除回调
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     */
    public void onRemoteVideoStreamRemoved(String participantName, String streamId);

    /**
     * 远端视频流更新回调
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     * @param trackId streamId流中的视频轨ID
     */
    public void onRemoteVideoStreamUpdated(String participantName, String streamId, String trackId);

    /**
     * 引擎内部错误的回调函数
     * @param participantName 远端用户UID
     * @param error 错误状态码
     */
    public void onError(String participantName, Room.EngineErrorTypeT error);

    /**
     * 本地麦克风收集的原始数据回调
     */
    public void onAudioFrameStereo(ByteBuffer samples, int sampleRate, int channels, int samples_per_channel);

    /**
     * 回调产生卡顿的用户信息
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     * @param caton_time 卡顿时间
     */
    public void onStreamVideoFreezed(String participantName, String streamId, int caton_time);
    /**
     * 收到第一帧data stream
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     */
    public void onFirstDataFrameReceived(String participantName, String streamId);

    /**
     * 远端data stream创建回调
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     * @param label data stream的名字
     */
    public void onRemoteDataStreamCreated(String participantName, String streamId, String label);

    /**
     * 远端data stream移除回调
     * @param participantName 远端用户UID
     * @param streamId data stream名字
     */
    public void onRemoteDataStreamRemoved(String participantName, String streamId);

    /**
     * 远端data stream加入回调
     * @param participantName 远端用户UID
     * @param streamId 远端流ID
     * @param label data stream的名字
     */
    public void onRemoteDataSourceAdded(String participantName, String streamId, String label);

    /**
     * 远端data stream移除回调
     * @param participantName 远端用户UID
     * @param streamId 流ID
     */
    public void onRemoteDataSourceRemoved(String participantName, String streamId);

    /**
     * data stream消息回调
     */
    public void onDataMessage(String presenter, String participant, String label, String dataStreamMsg);

    /**
     * 引擎内部事件的回调函数
     * @param event 事件代码
     * @param arg 事件参数
     */
    public void onEvent(int event, String arg);

    /**
     * Pairs a user id with a volume for onUsersVolumeChanged. It is a plain mutable holder with
     * public fields and no constructor, so uid starts as null and volume as 0 until they are
     * filled in.
     */
    public static class UserVolume {
        public String uid;
        /**
         * An int here, matching Room.getUserPlayoutVolume, while Room.setUserPlayoutVolume takes a
         * double.
         */
        public int volume;
    }
    /**
     * 回调用户音量信息
     * @param uids 用户列表
     */
    public void onUsersVolumeChanged(UserVolume[] uids);
    /**
     * The interface declares no default methods, so every implementer must provide this method and
     * all the others. Adding a method here breaks every existing implementation until it is added
     * there too.
     */
    public void onSpeakingStatusChanged(String uid, boolean speaking);
}
