/*
 * Wraps one PlaybackInfo, the only field of this class.
 */
package com.valravia.weishi.model;

public class LiveBackData {
    public PlaybackInfo playbackInfo;
}
