/*
 * Singleton that tracks network availability reported through its NetworkStateReceiver. It tells
 * registered IAbnormalListeners when the network comes back after being unavailable. getInstance
 * creates the monitor already started. cancel silences notifications while state tracking
 * continues, and start resumes them.
 */
package com.callaria.network.helpers.abnormal;

import java.util.HashSet;
import java.util.Iterator;

/**
 * @description: 监听异常之神
 */
public class AbnormalMonitor implements INetworkStateListener {

    private static AbnormalMonitor abnormalMonitor = null;
    private NetworkState           mNetworkState   = NetworkState.NONE;
    private NetworkStateReceiver mNetworkStateReceiver = new NetworkStateReceiver(this);
    /**
     * A set, so registering the same listener twice keeps one entry and it is notified once.
     */
    private HashSet<IAbnormalListener> mListenerSet = new HashSet<>();
    private Boolean mIsRunning = false;

    private AbnormalMonitor() {
    }

    public synchronized static AbnormalMonitor getInstance() {
        if (abnormalMonitor == null) {
            abnormalMonitor = new AbnormalMonitor();
            abnormalMonitor.start();
        }

        return abnormalMonitor;
    }

    public void start() {
        mIsRunning = true;
    }

    public void cancel() {
        mIsRunning = false;
    }

    public void registerListener(IAbnormalListener listener) {
        mListenerSet.add(listener);
    }

    public void unRegisterListener(IAbnormalListener listener) {
        mListenerSet.remove(listener);
    }

    /**
     * NONE, before any report arrives, counts as not abnormal.
     */
    public Boolean isAbnormal() {
        return mNetworkState == NetworkState.UNAVAILABLE;
    }



    @Override
    public void onNetworkChange(Boolean isAvailable) {

        NetworkState state = isAvailable ? NetworkState.AVAILABLE : NetworkState.UNAVAILABLE;

        // Only an UNAVAILABLE-to-AVAILABLE change notifies; the first report from NONE and
        // repeated AVAILABLE reports do not.
        if (mNetworkState == NetworkState.UNAVAILABLE && state == NetworkState.AVAILABLE) {
            triggerAbnormal();
        }
        // Updated even while cancelled, so a later recovery is judged against the latest state.
        mNetworkState = state;
    }

    private void triggerAbnormal() {
        if (!mIsRunning) return;
        Iterator<IAbnormalListener> iterator = mListenerSet.iterator();
        while (iterator.hasNext()) {
            IAbnormalListener listener = iterator.next();
            listener.leaveAbnormalState();
        }
    }

    enum NetworkState {
        NONE, AVAILABLE, UNAVAILABLE
    }
}
