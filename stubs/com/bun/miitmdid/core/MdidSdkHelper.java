// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which the registry does not serve: the device
// id service of the phone makers. This stand-in reports every device as unsupported
// (INIT_ERROR_DEVICE_NOSUPPORT) and never calls the listener, so no OAID is ever given out.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
