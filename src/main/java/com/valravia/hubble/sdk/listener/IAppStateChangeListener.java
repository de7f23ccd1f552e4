package com.valravia.hubble.sdk.listener;

/**
 * Told when the app goes to the foreground (8) or the background (9).
 */
public interface IAppStateChangeListener {
    void onStateChanged(int state);
}
