/*
 * Gson model for a media control message, reporting whether it targets everyone, the audio and
 * video flags, the affected user and whether a speak request was granted.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IMediaControlModel;
import com.zenberix.livecore.models.imodels.IUserModel;

public class LPResRoomMediaControlModel extends LPResRoomModel implements IMediaControlModel {
    @SerializedName("all")
    public boolean is_all;

    @SerializedName("video_on")
    public boolean video_on;

    @SerializedName("audio_on")
    public boolean audio_on;

    // 0：请求被允许
    @SerializedName("speak_state")
    public int speak_state;

    @SerializedName("user")
    public LPUserModel user;


    @Override
    public boolean isApplyAgreed() {
        // Only speak_state 0 means agreed; any other value reads as refused.
        return speak_state == 0;
    }

    @Override
    public boolean isAll() {
        return is_all;
    }

    @Override
    public boolean isVideoOn() {
        return video_on;
    }

    @Override
    public boolean isAudioOn() {
        return audio_on;
    }

    @Override
    public IUserModel getUser() {
        return user;
    }
}
