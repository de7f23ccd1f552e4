/*
 * Media control for one user: apply-agreed, all, video and audio flags.
 */
package com.zenberix.livecore.models.imodels;

public interface IMediaControlModel {
    boolean isApplyAgreed();

    boolean isAll();

    boolean isVideoOn();

    boolean isAudioOn();

    IUserModel getUser();
}
