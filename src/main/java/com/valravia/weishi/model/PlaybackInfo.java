/*
 * Playback login data: user, role, room, signature, timing and partner values.
 */
package com.valravia.weishi.model;

public class PlaybackInfo {
    public String userNumber;
    public int    userRole;
    public String roomId;
    public String timestamp;
    public String sign;
    public String liveVersion;
    public long   startTime;
    public long   partnerId;
    public String lessonId;

    /**
     * True only when liveVersion is exactly v3; null gives false.
     */
    public boolean isZPlan() {
        return "v3".equals(liveVersion);
    }
}
