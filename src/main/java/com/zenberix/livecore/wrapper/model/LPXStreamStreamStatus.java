package com.zenberix.livecore.wrapper.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The players' per-user stream figures (resolution, bit rate, delay) for the lag reports.
 */
public class LPXStreamStreamStatus {
    private final Map<String, StreamInfo> videoInfo = new HashMap<>();
    private final Map<String, StreamInfo> audioInfo = new HashMap<>();

    public static class StreamInfo {
        public String resolution;
        public long bytesPerSecond;
        public long delay;
        public int lossRate;
    }

    /**
     * null when nothing is known of the user's video stream.
     */
    public StreamInfo getUserVideoXStreamInfo(String userId) {
        return videoInfo.get(userId);
    }

    public StreamInfo getUserAudioXStreamInfo(String userId) {
        return audioInfo.get(userId);
    }
}
