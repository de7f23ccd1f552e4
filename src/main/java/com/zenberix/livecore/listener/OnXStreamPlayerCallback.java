/*
 * Callbacks for a room join with a size and for per-step pull reports.
 */
package com.zenberix.livecore.listener;

import java.util.HashMap;

public interface OnXStreamPlayerCallback {
    void joinRoom(int size);

    void onXStreamPullReport(HashMap<String, String> reportParams, String stepName);
}
