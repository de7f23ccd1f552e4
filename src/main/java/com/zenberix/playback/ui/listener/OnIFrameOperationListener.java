package com.zenberix.playback.ui.listener;

import com.google.gson.JsonObject;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.model.PBDotModel;

/**
 * The host handles the interactive pages (iframe operations) of the playback.
 */
public interface OnIFrameOperationListener {
    void getPointStatus(PBDotModel pointModel, IVideoInfoParams currParams);

    void onIFrameOperation(JsonObject message, IVideoInfoParams currParams);
}
