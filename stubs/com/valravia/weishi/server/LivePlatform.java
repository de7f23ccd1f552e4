package com.valravia.weishi.server;

/**
 * Stand-in for the live platform's REST hosts (LPConstants) and the state its room and chat sockets answer from, a part of {@link StandInBackend}.
 */
public final class LivePlatform {

    private final StandInBackend backend;

    LivePlatform(StandInBackend backend) {
        this.backend = backend;
    }

    /** Registers this backend's paths. */
    void install() {
    }

    /** Back to the data set, forgetting what callers posted. */
    void reset() {
    }
}
