/*
 * Declares two no-argument callbacks, onStart and onStop, for play status changes.
 */
package com.zenberix.player.mediadatasource;

public interface PlayStatusCallback {
    void onStart();

    void onStop();
}
