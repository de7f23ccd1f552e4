/*
 * Gson maps the login reply's snake_case keys onto public fields: result code, session, whether
 * class has started, link settings, user counts and the stop-stream flag.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;

/**
 * The room server's login_res: code 0 is success (2 room full, 3 kicked out).
 */
public class LPResRoomLoginModel extends LPResRoomModel {
    @SerializedName("code")
    public int code;
    @SerializedName("session")
    public String session;
    @SerializedName("started")
    public boolean started;
    @SerializedName("switch_class_v2")
    public int switchClassV2;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    /**
     * Arrives as an int rather than a boolean, as in the link type change signal; an absent key
     * leaves 0.
     */
    @SerializedName("teacher_switchable")
    public int teacherSwitchable;
    @SerializedName("user_count")
    public int userCount;
    @SerializedName("accumulative_user_count")
    public int accumulativeUserCount;
    @SerializedName("stop_stream")
    public boolean stopStream;
}
