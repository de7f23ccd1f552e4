/*
 * Keeps process-wide static state: the restriction flag, the allowed-type mask, the application
 * context and a single connectivity receiver. Each query reads the active NetworkInfo afresh and
 * maps it to one bit. isConnected checks that bit against the mask only while restriction is on.
 * The context saved by registerNetworkReceiver is also used by later queries, which fall back to
 * the SDK context when none was saved.
 */
package com.valravia.hubble.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;

/**
 * Network state for the upload pipelines. With the network restricted, only the network types
 * whose bit is set in the report mask count as connected (bit 0: 2G, 1: 3G, 2: 4G, 3: Wi-Fi).
 */
public class NetworkUtil {
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 1 << 1;
    public static final int NETWORK_4G = 1 << 2;
    public static final int NETWORK_WIFI = 1 << 3;

    private static volatile boolean sRestrictNetwork;
    /**
     * All four bits are set by default, so every network type is allowed even if restriction is
     * turned on before a mask is given.
     */
    private static volatile int sNetworkType = NETWORK_2G | NETWORK_3G | NETWORK_4G | NETWORK_WIFI;
    /**
     * Always an application context. It is set on registration and kept after unregistering.
     */
    private static Context sContext;
    private static BroadcastReceiver sReceiver;

    public interface OnNetworkStateChange {
        void onNetworkStateChange();
    }

    public static void setRestrictNetwork(boolean restrictNetwork) {
        sRestrictNetwork = restrictNetwork;
    }

    public static void setNetworkType(int networkType) {
        sNetworkType = networkType;
    }

    /**
     * The context is updated on every call. A second registration returns early and keeps the
     * first listener, so a new listener is ignored until unregisterNetworkReceiver runs.
     */
    public static synchronized void registerNetworkReceiver(Context context, final OnNetworkStateChange listener) {
        sContext = context.getApplicationContext();
        if (sReceiver != null) {
            return;
        }
        // The listener is called on each connectivity broadcast with no argument, so it must query
        // this class for the new state.
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null) {
                    listener.onNetworkStateChange();
                }
            }
        };
        sContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregisterNetworkReceiver() {
        if (sContext != null && sReceiver != null) {
            try {
                sContext.unregisterReceiver(sReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        sReceiver = null;
    }

    private static NetworkInfo getActiveNetwork() {
        // Prefers the registered context, then the SDK's. With neither, every query reports no
        // network.
        Context context = sContext != null ? sContext : HubbleStatisticsSDK.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The bit of the current network, 0 when there is none.
     */
    private static int getNetworkBit(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, count as 4G and
        // pass any mask that allows 4G.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_4G;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_4G;
            default:
                // Any mobile subtype not listed above, including unknown ones, counts as 3G.
                return NETWORK_3G;
        }
    }

    public static boolean isConnected() {
        int bit = getNetworkBit(getActiveNetwork());
        if (bit == 0) {
            return false;
        }
        // Example: with restriction on and the mask set to NETWORK_WIFI (8), LTE gives bit 4, and
        // 8 & 4 = 0, so the result is false. Without restriction the same network gives true.
        return !sRestrictNetwork || (sNetworkType & bit) != 0;
    }

    public static boolean isWifi() {
        // True only on Wi-Fi that also passes the mask. With restriction on and Wi-Fi left out of
        // the mask, it is false even on Wi-Fi.
        return getNetworkBit(getActiveNetwork()) == NETWORK_WIFI && isConnected();
    }

    /**
     * "wifi", "4g", "3g", "2g", or "none".
     */
    public static String getCurrentNetwork() {
        // Reports the raw network type and ignores the restriction and mask, so it can return "4g"
        // while isConnected is false.
        switch (getNetworkBit(getActiveNetwork())) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_4G:
                return "4g";
            case NETWORK_3G:
                return "3g";
            case NETWORK_2G:
                return "2g";
            default:
                return "none";
        }
    }
}
