/*
 * Gson-mapped description of one directly playable video item. The annotated fields take
 * snake_case JSON keys, and the unannotated ones map by field name under Gson defaults. Two
 * methods add logic beyond plain getters. needReq reports whether any playable urls are present,
 * and getVid supplies a fallback id. The urls and startTime can be changed after parsing through
 * reSetUrls and resetStartTime.
 */
package com.zenberix.wzzbvideoplayer.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class DirectVideoItem {

    public long getSize() {
        return size;
    }

    public String getSnapshotPrefix() {
        return snapshotPrefix;
    }

    /**
     * Returns the snapshotPlayerIndex field; the getter and field names differ.
     */
    public String[] getSnapshotPlayIndex() {
        return snapshotPlayerIndex;
    }

    public String getType() {
        return type;
    }

    public String getEntityType() {
        return entityType;
    }

    public String[] getUrls() {
        return urls;
    }

    /**
     * Replacing urls changes what needReq reports; passing null or an empty array makes it true
     * again.
     */
    public void reSetUrls(String[] urls) {
        this.urls = urls;
    }

    /**
     * Returns the raw integer flag, not a boolean.
     */
    public int isPureVideo() {
        return pureVideo;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getVideoSignal() {
        return videoSignal;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Sets startTime to 0, so a later getStartTime reads 0 until the field is written again.
     */
    public void resetStartTime() {
        this.startTime = 0;
    }

    public String getVid() {
        // A null or empty vid is reported as "0", so callers never get null here.
        return TextUtils.isEmpty(vid) ? "0" : vid;
    }

    @SerializedName(value = "size")
    public long size;

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "urls")
    public String[] urls;

    @SerializedName(value = "room_id")
    public String roomId;

    @SerializedName(value = "group_id")
    public String groupId;

    @SerializedName(value = "session_id")
    public int sessionId;

    @SerializedName(value = "partner_id")
    public String partnerId;

    @SerializedName(value = "pure_video")
    public int pureVideo;

    @SerializedName(value = "video_signal")
    public String videoSignal;

    /**
     * These fields have no SerializedName, so Gson matches them by their Java field names.
     */
    public int startTime;
    /**
     * Has no getter and is read directly as a public field.
     */
    public int duration;
    public String entityType;
    public String vid;
    public String snapshotPrefix;
    public String[] snapshotPlayerIndex;
    public boolean isOffline;

    public boolean needReq() {
        // True when urls is null or has no entries, for example after parsing a response without a
        // urls array.
        return urls == null || urls.length <= 0;
    }
}
