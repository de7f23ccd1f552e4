/*
 * Describes one published media stream in a room, read by Gson. It holds audio and video flags,
 * link type, codec, resolution, publishing user, publish index and server, and an operation code.
 * It answers IMediaModel queries, including whether two models point at the same pulled stream.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResMediaUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

public class LPMediaModel extends LPResRoomModel implements IMediaModel {

    @SerializedName("type")
    public String type;

    @SerializedName("audio_on")
    public boolean audioOn;

    @SerializedName("video_on")
    public boolean videoOn;

    @SerializedName("link_type")
    public LPConstants.LPLinkType link_type;

    @SerializedName("video_codec")
    public int videoCodec;

    public void setVideoResolution(LPMediaResolutionModel videoResolution) {
        this.videoResolution = videoResolution;
    }

    @SerializedName("video_resolution")
    public LPMediaResolutionModel videoResolution;

    @SerializedName("user")
    public LPResMediaUserModel user;

    @SerializedName("publish_index")
    public int publishIndex;

    @SerializedName("publish_server")
    public LPIpAddress publishServer;

    @SerializedName("op_code")
    public int operationCode;

    @Override
    public boolean isVideoOn() {
        return videoOn;
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    /**
     * Always returns null; this model carries no group id.
     */
    @Override
    public String getGroupId() {
        return null;
    }

    @Override
    public IUserModel getUser() {
        return user;
    }

    /**
     * Falls back to 0 while no resolution has been received; the height getter does the same.
     */
    @Override
    public int getOriginalVideoWidth() {
        return videoResolution == null ? 0 : videoResolution.width;
    }

    @Override
    public int getOriginalVideoHeight() {
        return videoResolution == null ? 0 : videoResolution.height;
    }

    /**
     * An active-user model is first unwrapped to its media model; any other type that is not an
     * LPMediaModel gives false. A match needs users and publish servers present on both sides,
     * then equal user id, publish index, server ip and port. A missing user or server on either
     * side gives false.
     */
    @Override
    public boolean isSamePullAddressWith(IMediaModel mediaModel) {
        LPMediaModel lpMediaModel;
        if (mediaModel instanceof LPResRoomActiveUserModel) {
            lpMediaModel = ((LPResRoomActiveUserModel) mediaModel).getMediaModel();
        } else if (!(mediaModel instanceof LPMediaModel)) {
            return false;
        } else {
            lpMediaModel = (LPMediaModel) mediaModel;
        }
        if (lpMediaModel.getUser() != null && user != null) {
            if (publishServer != null && lpMediaModel.publishServer != null) {
                // userId + publishIndex + IP + 端口 决定一路流
                return user.userId.equals(lpMediaModel.getUser().getUserId()) &&
                        publishIndex == lpMediaModel.publishIndex && publishServer.ipAddr.equals(lpMediaModel.publishServer.ipAddr) && publishServer.port == lpMediaModel.publishServer.port;
            }
        }
        return false;
    }

    /**
     * Only the code matching H265 maps to H265; every other value, including the default 0, maps
     * to H264.
     */
    @Override
    public LPConstants.LPVideoCodec getVideoCodec() {
        return videoCodec == LPConstants.LPVideoCodec.VIDEO_CODECH265.getLPVideoCodec() ? LPConstants.LPVideoCodec.VIDEO_CODECH265 : LPConstants.LPVideoCodec.VIDEO_CODECH264;
    }
}
