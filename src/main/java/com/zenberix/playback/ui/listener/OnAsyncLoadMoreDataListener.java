package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * The host is asked for more playlist items after the current one.
 */
public interface OnAsyncLoadMoreDataListener {
    void onLoadMoreData(IVideoInfoParams currParams);
}
