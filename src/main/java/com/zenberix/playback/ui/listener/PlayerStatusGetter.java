/*
 * Read-only view of a playback player's state, position, duration, buffering, rate, custom
 * parameters and remaining size, plus access to the underlying player.
 */
package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

public interface PlayerStatusGetter {

    PlayerStatus getPlayerStatus();

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    float getPlayRate();

    CustomParams getCustomInfo();

    long getSurplusVideoSize();

    boolean isPlayLocalVideo();

    boolean isPlaying();

    boolean isInitialized();

    ZenbeRixVideoPlayer getVideoPlayer();
}
