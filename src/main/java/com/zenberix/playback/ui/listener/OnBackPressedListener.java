package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * The host handles the back key of the playback view.
 */
public interface OnBackPressedListener {
    /**
     * @param paramsIndex   the play position
     * @param totalPlayTime the duration
     */
    boolean onBackPressed(IVideoInfoParams params, int paramsIndex, int totalPlayTime);
}
