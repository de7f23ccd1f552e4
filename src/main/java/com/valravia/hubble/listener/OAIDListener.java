/*
 * Receives one result at once: the isSupport flag and the oaid string.
 */
package com.valravia.hubble.listener;

public interface OAIDListener {
    void onResult(boolean isSupport, String oaid);
}
