package com.valravia.weishi.server;

/**
 * Stand-in for the playback hosts (wzzbvideoplayer HostConfig, playback and liveback PBConstants, knowledge and dot hosts), a part of {@link StandInBackend}.
 */
public final class PlaybackHosts {

    private final StandInBackend backend;

    PlaybackHosts(StandInBackend backend) {
        this.backend = backend;
    }

    /** Registers this backend's paths. */
    void install() {
    }

    /** Back to the data set, forgetting what callers posted. */
    void reset() {
    }
}
