package com.zenberix.playback.flow.base;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * Playlist entry of a host that wants its progress saved when the flow playback is left.
 */
public interface IPlaybackParamsWrapper extends IVideoInfoParams {
}
