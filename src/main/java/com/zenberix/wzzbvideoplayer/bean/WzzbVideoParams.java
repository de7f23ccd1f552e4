/*
 * Plain request-parameter holder implementing IVideoParams. Callers fill the public fields
 * directly, and each getter returns one field unchanged.
 */
package com.zenberix.wzzbvideoplayer.bean;

public class WzzbVideoParams implements IVideoParams {
    public String  entityNumber;
    public String userNumber;  //下载时候必填，用来区别不同用户
    public boolean isOffline;
    public String entityType;
    public String partnerId;
    public String sessionId;
    public String sign;
    public String  isEncrypted;
    public String path;
    public String roomNumber;
    public String vid;
    @Override
    public String getEntityNumber() {
        return entityNumber;
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    @Override
    public String getSign() {
        return sign;
    }

    @Override
    public String getPartnerId() {
        return partnerId;
    }

    /**
     * Returns the flag as a String, matching the field type, not as a boolean.
     */
    @Override
    public String isEncrypted() {
        return isEncrypted;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public boolean isOffline() {
        return isOffline;
    }

    @Override
    public String getUserNumber() {
        return userNumber;
    }

    /**
     * Backed by the field named path.
     */
    @Override
    public String getVideoPath() {
        return path;
    }

    @Override
    public String getRoomNumber() {
        return roomNumber;
    }

    @Override
    public String getVid() {
        return vid;
    }
}
