package com.zenberix.wzzbvideoplayer.bean;

/**
 * What a video is opened with: entity, signature, user and where it plays from.
 */
public interface IVideoParams {
    String getEntityNumber();

    String getEntityType();

    String getSign();

    String getPartnerId();

    String isEncrypted();

    String getSessionId();

    boolean isOffline();

    String getUserNumber();

    String getVideoPath();

    String getRoomNumber();

    String getVid();
}
