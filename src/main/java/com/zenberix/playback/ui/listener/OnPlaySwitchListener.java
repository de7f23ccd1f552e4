package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * The host hears that playback switched away from a video.
 */
public interface OnPlaySwitchListener {
    void onSwitch(IVideoInfoParams lastParams);
}
