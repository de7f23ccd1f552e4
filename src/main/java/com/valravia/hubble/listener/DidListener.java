/*
 * Receives one result, the did string, through a single callback.
 */
package com.valravia.hubble.listener;

public interface DidListener {
    void onResult(String did);
}
