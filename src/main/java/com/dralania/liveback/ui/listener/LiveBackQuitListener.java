package com.dralania.liveback.ui.listener;

import android.app.Activity;

/**
 * The host may take over leaving the liveback, and hears the position at which it was left.
 */
public interface LiveBackQuitListener {
    /**
     * @return true when the host handled the quit
     */
    boolean onQuit(Activity activity, LiveBackProfessionalListener professionalListener);

    void onPlayPosition(int position);
}
