/*
 * A user's media stream: video and audio state, group id, original video width and height, codec,
 * and a check whether two models share a pull address.
 */
package com.zenberix.livecore.models.imodels;

import com.zenberix.livecore.context.LPConstants;

public interface IMediaModel {
    boolean isVideoOn();

    boolean isAudioOn();

    String getGroupId();

    IUserModel getUser();

    int getOriginalVideoWidth();

    int getOriginalVideoHeight();

    boolean isSamePullAddressWith(IMediaModel mediaModel);

    LPConstants.LPVideoCodec getVideoCodec();
}
