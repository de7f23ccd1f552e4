/*
 * Callback that receives one detection result as an LPDetectResultModel.
 */
package com.zenberix.livecore.listener;

import com.zenberix.pbvm.models.LPDetectResultModel;

public interface OnDetectResultCallBack {
    void onResult(LPDetectResultModel model);
}
