/*
 * Callback receiving the new PlayerStatus whenever the player's status changes.
 */
package com.zenberix.wzzbvideoplayer.listeners;

import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

public interface OnPlayerStatusChangeListener {
    void onStatusChange(PlayerStatus status);
}
