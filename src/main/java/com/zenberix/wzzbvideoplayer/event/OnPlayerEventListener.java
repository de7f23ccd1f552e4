/*
 * Callback receiving a player event as an int code with a Bundle payload.
 */
package com.zenberix.wzzbvideoplayer.event;

import android.os.Bundle;

public interface OnPlayerEventListener {
    void onPlayerEvent(int eventCode, Bundle bundle);
}
