/*
 * Callbacks a room launch reports to: each step's start and finish, reconnect attempts, completed
 * out of total steps, then a final error or the entered LiveRoom.
 */
package com.zenberix.livecore.launch;

import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;

/**
 * Progress of entering a room through the launch queue.
 */
public interface LPLaunchListener {
    void onItemStart(String msg);

    void onItemFinish(String msg);

    void onReconnectTimes(String msg, int times);

    void onLaunchSteps(int completeSteps, int totalSteps, String msg);

    void onLaunchError(LPError error, String msg);

    void onLaunchSuccess(LiveRoom liveRoom, String msg);
}
