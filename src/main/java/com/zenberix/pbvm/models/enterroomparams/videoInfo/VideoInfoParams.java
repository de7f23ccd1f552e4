/*
 * Abstract base for the different ways a video can be described for playback. Subclasses override
 * only the getters they support. Every getter not overridden returns a neutral value: empty text,
 * "0" for entity number, big room id and entity type, 0 for session, duration and next session,
 * false for isCache and null from createVideoParams. resetSession does nothing here, so callers
 * can use any subclass through this type without checking which it is.
 */
package com.zenberix.pbvm.models.enterroomparams.videoInfo;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.wzzbvideoplayer.bean.WzzbVideoParams;

import java.io.Serializable;

public abstract class VideoInfoParams implements Serializable {
    public boolean isDefPlay;

    public LPConstants.PartnerType partnerType;

    /**
     * -1 marks the start position as unset; resetStartTime restores that value.
     */
    public int startTime = -1;

    public boolean isVideoClass = false;

    public abstract boolean isOffline();

    public abstract boolean isDefPlay();

    public String getUserNumber() {
        return "";
    }

    public boolean isCache(){
        return false;
    }

    public String isEncrypted() {
        return "";
    }

    public String getSignal() {
        return "";
    }

    public String getSign() {
        return "";
    }
    public String getEntityNumber() {
        return "0";
    }
    public String getBigRoomId() {
        return "0";
    }
    public String getRoomNumber() {
        return "";
    }
    public String getEntityType() {
        return "0";
    }
    public int getSessionId() { return 0;}
    /**
     * null means this kind of video info produces no player parameters.
     */
    public WzzbVideoParams createVideoParams(){return null;}

    public String getPartnerId() {
        return "";
    }

    public void resetSession(String session){}

    public String getVideoPath() {
        return "";
    }

    public int getDuration() {
        return 0;
    }

    public int getNextSession() {
        return 0;
    }

    public String getSubRoomNumber() {
        return "";
    }
    /**
     * 重置开始播放时间
     */
    public void resetStartTime(){
        startTime = -1;
    }

    public String getRoomId() {
        return "";
    }

    public String getVideoId() {
        return "";
    }

    public String getTimeStamp() {
        return "";
    }

    public String getExpiresIn() {
        return "";
    }


    public String getHostName() {
        return "";
    }
}
