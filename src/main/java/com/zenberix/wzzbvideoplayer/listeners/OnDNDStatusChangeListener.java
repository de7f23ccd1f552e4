/*
 * Callback handed the new DND state as a single boolean.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnDNDStatusChangeListener {
    void onDNDStatusChange(boolean isDND);
}
