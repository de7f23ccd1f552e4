/*
 * Empty interface that declares no methods for playback detail types.
 */
package com.zenberix.playback.model;

public interface IPlaybackDetail {
}
