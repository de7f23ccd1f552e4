package com.valravia.weishi.server;

/**
 * Stand-in for the app's own web API (AppConstants.getBaseUrl under the Test deploy type), a part of {@link StandInBackend}.
 */
public final class AppApi {

    private final StandInBackend backend;

    AppApi(StandInBackend backend) {
        this.backend = backend;
    }

    /** Registers this backend's paths. */
    void install() {
    }

    /** Back to the data set, forgetting what callers posted. */
    void reset() {
    }
}
