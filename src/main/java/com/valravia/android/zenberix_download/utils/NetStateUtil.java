/*
 * Reports whether the device has a connected active network, and returns false for a null context
 * or when there is no network.
 */
package com.valravia.android.zenberix_download.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateUtil {

    public static boolean isConnect(Context context) {
        if (context == null) {
            return false;
        }
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
