/*
 * Callback given three string maps, for player type, player info and stream info, making up an
 * error report.
 */
package com.zenberix.wzzbvideoplayer.listeners;

import java.util.HashMap;

public interface OnPlayerErrorReportListener {
    void onPlayerErrorReport(HashMap<String, String> playerType, HashMap<String, String> playerInfo, HashMap<String, String> streamInfo);
}
