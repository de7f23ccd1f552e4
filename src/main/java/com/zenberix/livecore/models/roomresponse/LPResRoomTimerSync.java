package com.zenberix.livecore.models.roomresponse;

/**
 * The teacher's alarm clock: action 0 stops it, any other action starts a countdown of duration seconds.
 */
public class LPResRoomTimerSync extends LPResRoomModel {
    public int action;
    public int duration;
}
