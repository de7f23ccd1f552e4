/*
 * Describes playback of a recorded session that belongs to a big room or one of its sub rooms,
 * together with signing fields, a video id, a timestamp and an expiry. The values are public
 * fields returned through the base-class getters. The session id is held as text and also decides
 * which room number counts as the entity.
 */
package com.zenberix.pbvm.models.enterroomparams.videoInfo;

import android.text.TextUtils;

public class GTPlaybackParams extends VideoInfoParams{

    public String partnerId;
    public String path;
    public String userNumber;
    public String isEncrypted;
    public String entityType;
    public String sessionId;    //replay_session_id
    public String bigRoomId;    //big_room_number
    public String subRoomId;    //sub_room_number
    public String sign;
    public String signal;

    @Override
    public String getSignal() {
        return signal;
    }

    public boolean isOffline;
    public String videoId;
    public String timestamp;
    public String expiresIn;

    @Override
    public boolean isOffline() {
        return isOffline;
    }

    @Override
    public boolean isDefPlay() {
        return isDefPlay;
    }

    @Override
    public String getSign() {
        return sign;
    }

    @Override
    public String getPartnerId() {
        return partnerId;
    }

    @Override
    public String getEntityNumber() {
        // Session "1" or "2" selects the sub room; any other value selects the big room. For
        // example, "2" returns subRoomId and "0" returns bigRoomId. sessionId must be non-null
        // here.
        return sessionId.equals("1") || sessionId.equals("2") ? subRoomId : bigRoomId;
    }

    @Override
    public String getBigRoomId() {
        return bigRoomId;
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    @Override
    public String getVideoPath() {
        return path;
    }

    @Override
    public String getUserNumber() {
        return userNumber;
    }

    @Override
    public String getTimeStamp() {
        return timestamp;
    }

    @Override
    public String getExpiresIn() {
        return expiresIn;
    }

    @Override
    public String isEncrypted() {
        return isEncrypted;
    }

    @Override
    public int getSessionId() {
        // Null or empty text maps to 0. Any other text must parse as an int, or parseInt throws
        // NumberFormatException.
        return TextUtils.isEmpty(sessionId)?0:Integer.parseInt(sessionId);
    }

    @Override
    public String getSubRoomNumber() {
        return subRoomId;
    }

    @Override
    public String getVideoId() {
        return videoId;
    }
}
