package com.valravia.weishi.server;

/**
 * Stand-in for the statistics collector (hubble UrlConstants) and the log upload servers (com.zenberix.log.Constants), a part of {@link StandInBackend}.
 */
public final class Collector {

    private final StandInBackend backend;

    Collector(StandInBackend backend) {
        this.backend = backend;
    }

    /** Registers this backend's paths. */
    void install() {
    }

    /** Back to the data set, forgetting what callers posted. */
    void reset() {
    }
}
