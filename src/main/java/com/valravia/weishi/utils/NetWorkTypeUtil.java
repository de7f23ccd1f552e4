/*
 * Maps the active network to 0, 1 or 2 from the ConnectivityManager's current NetworkInfo.
 */
package com.valravia.weishi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Current network type: 0 no network, 1 Wi-Fi, 2 mobile network.
 */
public class NetWorkTypeUtil {

    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or one not yet connected all give 0; any connected
        // type other than Wi-Fi, such as Ethernet, gives 2.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
