/*
 * Adds audio and video on/off flags and the user they apply to on top of a room message, and
 * exposes them through the media model getters.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

/**
 * 描述：音视频开关消息model,这个消息会更新多次，每次收到都会抄送有那几个开关需要变化
 */
public class LPMediaModel extends LPResRoomModel implements IMediaModel{
    @SerializedName("audio_on")
    public boolean audioOn;
    @SerializedName("video_on")
    public boolean videoOn;
    public LPUserModel user;

    @Override
    public boolean isVideoOn() {
        return videoOn;
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    @Override
    public IUserModel getUser() {
        return user;
    }

}
