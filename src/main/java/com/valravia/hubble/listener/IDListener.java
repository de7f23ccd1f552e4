/*
 * Receives one result at once: did, oaid and the isSupport flag.
 */
package com.valravia.hubble.listener;

public interface IDListener {
    void onResult(String did, String oaid, boolean isSupport);
}
