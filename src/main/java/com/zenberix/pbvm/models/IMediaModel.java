package com.zenberix.pbvm.models;

/**
 * The audio/video state a user publishes.
 */
public interface IMediaModel {
    boolean isVideoOn();

    boolean isAudioOn();

    IUserModel getUser();
}
