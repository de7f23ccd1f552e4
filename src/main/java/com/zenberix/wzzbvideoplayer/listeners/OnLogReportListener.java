/*
 * Callback receiving a log report as one message string.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnLogReportListener {
    void onReport(String msg);
}
