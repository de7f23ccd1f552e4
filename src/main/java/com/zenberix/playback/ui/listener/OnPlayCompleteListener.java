package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * The host hears that the current video played to its end.
 */
public interface OnPlayCompleteListener {
    void onPlayComplete(IVideoInfoParams currParams);
}
