/*
 * Callback receiving an error as an int code plus a Bundle of extras.
 */
package com.zenberix.wzzbvideoplayer.event;

import android.os.Bundle;

public interface OnErrorEventListener {
    void onErrorEvent(int eventCode, Bundle bundle);
}
