/*
 * Gson-mapped record of one on-mic user, adding media state and a publish address to the inherited
 * user fields. It converts to and from LPMediaModel, and isSamePullAddressWith relies on that
 * conversion to compare two streams.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPMediaResolutionModel;
import com.zenberix.livecore.models.imodels.IMediaModel;

/**
 * descrption：响应接口，用于获取当前房间里在麦的用户 （包括：老师、助教、学生）
 */
public class LPResRoomActiveUserModel extends LPResRoomUserModel implements IMediaModel {

    @SerializedName("video_on")
    public boolean videoOn;

    /**
     * Null when the response carries no resolution; the width and height getters then report 0.
     */
    @SerializedName("video_resolution")
    public LPMediaResolutionModel videoResolution;

    @SerializedName("audio_on")
    public boolean audioOn;

    @SerializedName("publish_index")
    public int publishIndex;

    @SerializedName("publish_server")
    public LPIpAddress publishServer;

    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;

    @SerializedName("group")
    public String groupId;

    @SerializedName("video_codec")
    public int videoCodec;

    public LPResRoomActiveUserModel() {

    }

    /**
     * Copies the same fields as setMedia; neither copy sets videoResolution or groupId, so here
     * they stay null.
     */
    public LPResRoomActiveUserModel(LPMediaModel mediaModel) {
        super.setUser(mediaModel.user);
        this.videoOn = mediaModel.videoOn;
        this.audioOn = mediaModel.audioOn;
        this.publishIndex = mediaModel.publishIndex;
        this.publishServer = mediaModel.publishServer;
        this.linkType = mediaModel.link_type;
        this.videoCodec = mediaModel.videoCodec;
    }

    /**
     * Overwrites the user and media fields in place from mediaModel, leaving videoResolution and
     * groupId as they were.
     */
    public void setMedia(LPMediaModel mediaModel){
        super.setUser(mediaModel.user);
        this.videoOn = mediaModel.videoOn;
        this.audioOn = mediaModel.audioOn;
        this.publishIndex = mediaModel.publishIndex;
        this.publishServer = mediaModel.publishServer;
        this.linkType = mediaModel.link_type;
        this.videoCodec = mediaModel.videoCodec;
    }

    /**
     * Builds a new LPMediaModel whose user is a new LPResMediaUserModel filled from the inherited
     * user fields plus this groupId; videoResolution is not carried over.
     */
    public LPMediaModel getMediaModel() {
        LPMediaModel mediaModel = new LPMediaModel();
        LPResMediaUserModel userModel = new LPResMediaUserModel();
        userModel.userId = userId;
        userModel.number = number;
        userModel.type = type;
        userModel.name = name;
        userModel.avatar = avatar;
        userModel.endType = endType;
        userModel.status = status;
        userModel.groupId = groupId;

        mediaModel.user = userModel;
        mediaModel.videoOn = videoOn;
        mediaModel.audioOn = audioOn;
        mediaModel.link_type = linkType;
        mediaModel.publishIndex = publishIndex;
        mediaModel.publishServer = publishServer;
        mediaModel.videoCodec = videoCodec;

        return mediaModel;
    }


    @Override
    public boolean isVideoOn() {
        return videoOn;
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public int getOriginalVideoWidth() {
        return videoResolution == null ? 0 : videoResolution.width;
    }

    @Override
    public int getOriginalVideoHeight() {
        return videoResolution == null ? 0 : videoResolution.height;
    }

    @Override
    public boolean isSamePullAddressWith(IMediaModel mediaModel) {
        // Both accepted input types are reduced to an LPMediaModel so one comparison serves them;
        // any other implementation never matches.
        LPMediaModel newMedia;
        if(mediaModel instanceof LPResRoomActiveUserModel) {
            newMedia = ((LPResRoomActiveUserModel) mediaModel).getMediaModel();
        } else if (mediaModel instanceof LPMediaModel) {
            newMedia = (LPMediaModel) mediaModel;
        } else {
            return false;
        }
        if (newMedia.getUser() == null) {
            return false;
        }
        // Without both publish servers there is no address to compare, and streams of different
        // users never count as the same.
        if (this.publishServer == null || newMedia.publishServer == null || !userId.equals(newMedia.getUser().getUserId())) {
            return false;
        }
        // Equal only when publish index, server IP and port all match; for example, the same user
        // with index 1 on the same IP but ports 1935 and 1936 gives false.
        return publishIndex == newMedia.publishIndex && this.publishServer.ipAddr.equals(newMedia.publishServer.ipAddr) && this.publishServer.port == newMedia.publishServer.port;
    }

    @Override
    public LPConstants.LPVideoCodec getVideoCodec() {
        // Only the H265 code selects H265; every other number falls back to H264, so an unknown
        // codec is treated as H264.
        return videoCodec == LPConstants.LPVideoCodec.VIDEO_CODECH265.getLPVideoCodec() ? LPConstants.LPVideoCodec.VIDEO_CODECH265 : LPConstants.LPVideoCodec.VIDEO_CODECH264;
    }
}
