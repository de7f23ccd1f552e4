package com.baijiahulian.common.networkv2;

import java.util.HashMap;

/**
 * Hands the events of NetMonitorInterceptor on to the client's hubble listener.
 */
public class NetworkHubbleManager {
    public static final String EVENT_NET_MONITOR = "net_monitor";

    private final NetworkHubbleListener mListener;

    public NetworkHubbleManager(NetworkHubbleListener listener) {
        mListener = listener;
    }

    public void onEvent(HashMap<String, String> map) {
        if (mListener != null) {
            mListener.onEvent(EVENT_NET_MONITOR, map.get("result_error_msg"), map);
        }
    }
}
