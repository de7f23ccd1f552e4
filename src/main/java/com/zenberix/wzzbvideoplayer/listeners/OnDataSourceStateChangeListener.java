/*
 * Callback for the outcome of making a data source: ready, or failed with a server flag, code and
 * message.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnDataSourceStateChangeListener {
    void onDataSourceMakeReady();

    void onDataSourceMakeFailed(boolean serverError, long code, String msg);
}
