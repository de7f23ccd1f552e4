/*
 * Read-only view of a prepared video for the player. It exposes the play address and request
 * parameters, business parameters, id, duration, and the current and supported definitions with
 * their extra info. Its only writable member is the error message, set through setErrorMsg.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

import java.util.List;

public interface ZenbeRixVideoInfo {

    /**
     *
     * @return 返回当前视频播放地址信息
     */
    IVideoInfo getVideoInfo();

    /**
     * 返回本次回放的业务相关参数
     * @return
     */
    BIZParams getBIZParams();

    /**
     * @return 返回当前视频播放所需参数
     */
    IVideoParams getVideoParams();

    /**
     * 返回当前视频录制的唯一ID
     * @return
     */
    long getVideoId();

    /**
     * 获取视频时长
     * @return
     */
    int getDuration();

    /**
     * @return 返回当前视频的清晰度
     */
    VideoDefinition getDefinition();

    /**
     * 返回当前支持的清晰度列表
     * @return
     */
    List<VideoDefinition> getSupportedDefinitionList();

    /**
     * 返回当前视频描述信息
     * @return 视频描述信息
     */
    VideoDefinitionWithExtraInfo getDefinitionWithExtraInfo();

    /**
     *
     * 返回视频支持的清晰度列表
     * @return
     */
    List<VideoDefinitionWithExtraInfo> getSupportedDefinitionListWithExtraInfo();
    /**
     * 返回当前视频标题
     * @return
     */
    String getVideoTitle();

    /**
     * Returns the message last stored through setErrorMsg, the only setter this interface
     * declares.
     */
    String getErrorMsg();

    /**
     * 设置错误信息
     */
     void setErrorMsg(String msg);
}
