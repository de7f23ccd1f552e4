/*
 * Receives the result of an app update check: the parsed model on success, or the HTTP error on
 * failure.
 */
package com.valravia.hubble.sdk.upgrade;

import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.hubble.sdk.model.AppUpdateModel;

public interface AppCheckUpdateCallback {
    void onSuccess(AppUpdateModel appUpdateModel);

    void onFailure(HttpException e);
}
