/*
 * Callback receiving one LPDetectResultModel as a detection result.
 */
package com.zenberix.wzzbvideoplayer.listeners;

import com.zenberix.pbvm.models.LPDetectResultModel;

public interface OnDetectResultCallBack {
    void detectResult(LPDetectResultModel model);
}
