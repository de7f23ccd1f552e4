/*
 * Keeps at most one connectivity broadcast receiver on the shared instance. netWatch first
 * releases any earlier receiver, then registers a new one on the application context. On each
 * broadcast that receiver reads the active network and passes its type and state to the listener.
 * release unregisters it and clears both fields, so it can be called repeatedly or before any
 * watch.
 */
package com.zenberix.playback.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells one listener the network type and state now and on each connectivity change, until
 * release.
 */
public class NetWatchUtil {

    public interface OnNetChangeListener {
        /**
         * @param netType  ConnectivityManager.TYPE_*, -1 without a network
         * @param netState null without a network
         */
        void onNetChange(int netType, NetworkInfo.State netState);
    }

    private static NetWatchUtil instance;
    private Context context;
    private BroadcastReceiver receiver;

    /**
     * The instance is created lazily under the class lock. All callers share one receiver slot, so
     * a second netWatch replaces the first caller's listener.
     */
    public static synchronized NetWatchUtil getInstance() {
        if (instance == null) {
            instance = new NetWatchUtil();
        }
        return instance;
    }

    public void netWatch(Context context, final OnNetChangeListener listener) {
        release();
        // The application context is kept instead of the caller's, so holding it does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no connectivity service or no active network, the listener gets -1 and
                // null.
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                listener.onNetChange(info == null ? -1 : info.getType(), info == null ? null : info.getState());
            }
        };
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void release() {
        // Unregistering only when both fields are set avoids unregistering a receiver that was
        // never registered, which throws IllegalArgumentException.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
        context = null;
    }
}
