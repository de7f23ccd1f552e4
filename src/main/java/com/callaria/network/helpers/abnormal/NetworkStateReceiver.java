/*
 * Broadcast receiver that turns each received broadcast into one availability flag for its
 * INetworkStateListener; AbnormalMonitor creates one for itself.
 */
package com.callaria.network.helpers.abnormal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class NetworkStateReceiver extends BroadcastReceiver {

    INetworkStateListener mListener;

    public NetworkStateReceiver(INetworkStateListener stateListener) {
        this.mListener = stateListener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (mListener != null) {
            // A null active network counts as unavailable, the same as an active network that
            // reports itself not available.
            mListener.onNetworkChange(info != null && info.isAvailable());
        }
    }
}
