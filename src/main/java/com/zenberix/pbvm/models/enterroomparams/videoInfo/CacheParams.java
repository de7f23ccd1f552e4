/*
 * Describes a cached or offline video and turns it into player parameters. Identity and signature
 * values are public fields returned through the base-class getters. resetSession parses a session
 * string into the int sessionId, and createVideoParams copies the fields into a new
 * WzzbVideoParams, writing the session back as text.
 */
package com.zenberix.pbvm.models.enterroomparams.videoInfo;

import android.text.TextUtils;

import com.zenberix.wzzbvideoplayer.bean.WzzbVideoParams;

/**
 * 描述：缓存的参数
 */
public class CacheParams extends VideoInfoParams {
    /** 缓存 */
    public boolean isOffline;
    /** room number */
    public String roomNumber;
    public int sessionId;
    public String userNumber;
    public String entityNumber;
    public String entityType;

    public String partnerId;

    public long vid;

    public String isEncrypted;

    public String sign;

    /**
     * Holds the object built by the most recent createVideoParams call; each call replaces it.
     */
    private WzzbVideoParams params;

    @Override
    public boolean isOffline() {
        return isOffline;
    }

    @Override
    public boolean isDefPlay() {
        return isDefPlay;
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    @Override
    public String getEntityNumber() {
        return entityNumber;
    }

    @Override
    public String getPartnerId() {
        return partnerId;
    }


    @Override
    public String getSign() {
        return sign;
    }

    @Override
    public String getRoomNumber() {
        return roomNumber;
    }

    @Override
    public int getSessionId() {
        return sessionId;
    }

    @Override
    public String isEncrypted() {
        return isEncrypted;
    }

    @Override
    public String getUserNumber() {
        return userNumber;
    }

    @Override
    public void resetSession(String session) {
        // A null or empty session sets sessionId to 0. Any other text must parse as an int, so "5"
        // gives 5, while non-numeric text makes parseInt throw NumberFormatException.
        if(TextUtils.isEmpty(session)){
            sessionId = 0;
        }else{
            sessionId = Integer.parseInt(session);
        }
    }

    @Override
    public WzzbVideoParams createVideoParams() {
        // A new WzzbVideoParams is built on every call, so later field changes show up on the next
        // call.
        params = new WzzbVideoParams();
        params.entityNumber = getEntityNumber();
        params.entityType = getEntityType();
        params.sign = getSign();
        params.isEncrypted = isEncrypted();
        params.partnerId = getPartnerId();
        params.isOffline = isOffline();
        // The int session becomes text, so 0 is sent as "0".
        params.sessionId = String.valueOf(getSessionId());
        params.userNumber =  userNumber;
        return params;
    }
}
