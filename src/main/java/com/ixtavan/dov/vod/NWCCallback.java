/*
 * Tracks the latest network from the system callback. mState stays -1 until the first notice, then
 * is 1 after onAvailable and 0 after onLost, when the network is also cleared.
 */
package com.ixtavan.dov.vod;

import android.net.ConnectivityManager;
import android.net.Network;

public class NWCCallback extends ConnectivityManager.NetworkCallback {
    private Network mNetwork;
    private int   mState = -1;

    @Override
    public void onAvailable(Network network)
    {
        mNetwork = network;
        mState = 1;
    }

    @Override
    public void onLost(Network network) {
        mNetwork = null;
        mState = 0;
    }

    public boolean stateChanged() {
        return mState != -1;
    }

    public boolean available(){
        return mState == 1;
    };

    public Network getNetwork() {
        return mNetwork;
    }
}
