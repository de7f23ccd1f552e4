package com.valravia.android.zenberix.common.support.permission;

/**
 * Told whether the permissions asked for under a request code were granted.
 */
public interface IPermissionRequestCallBack {
    void onPermissionGainedSuccess(int requestCode);

    void onPermissionGainedFailed(int requestCode);
}
