/*
 * Receives each finished event map from ConnectLogHelper together with the shared event id.
 */
package com.callaria.network.helpers.log;

import java.util.HashMap;

public interface IConnectLogPlugin {
    void onEvent(String eventId, HashMap<String, String> eventKV);
}
