package com.ixtavan.dov.vod;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.net.InetAddress;

/**
 * Network kinds by slot: 0 other, 1 wifi, 2 ethernet, 3 vpn, 4 cellular; -1 when unknown.
 */
class NetworkUtils {

    static int getNetworkType(ConnectivityManager cm, Network network) {
        if (cm == null || network == null) {
            return -1;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        if (caps == null) {
            return -1;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return 3;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 1;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return 2;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 4;
        }
        return 0;
    }

    /**
     * Resolves host on the cellular network. The first call asks for that network through the
     * callback and returns null; once the callback has it, lookups run on it.
     */
    static InetAddress[] getAllByName(ConnectivityManager cm, NWCCallback callback, String host) throws Exception {
        if (!callback.stateChanged()) {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build();
            cm.requestNetwork(request, callback);
            return null;
        }
        if (callback.available() && callback.getNetwork() != null) {
            return callback.getNetwork().getAllByName(host);
        }
        return null;
    }
}
