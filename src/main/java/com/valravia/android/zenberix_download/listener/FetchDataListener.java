/*
 * Receives a message when fetching a task's file data fails.
 */
package com.valravia.android.zenberix_download.listener;

public interface FetchDataListener {
    void fetchDataFailed(String msg);
}
