package com.baijiahulian.common.networkv2;

import java.util.HashMap;

/**
 * Receives the request monitor events of a client built with setEnableHubble.
 */
public interface NetworkHubbleListener {
    void onEvent(String eventType, String message, HashMap<String, String> map);
}
