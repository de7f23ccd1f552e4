package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * The host hears which video plays now.
 */
public interface OnPlayCurrListener {
    void onCurrParams(IVideoInfoParams currParams);
}
