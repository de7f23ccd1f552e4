package com.valravia.weishi.server;

/**
 * The one place where the start command and the tests point the program at the stand-in backend: starts it,
 * forgets what earlier callers left there, and points the hosts that stand only in first-commit constants at it
 * (hosts with a setting of their own follow the Test deploy type).
 */
public final class StandIn {

    private StandIn() {
    }

    public static StandInBackend start() {
        StandInBackend backend = StandInBackend.get();
        backend.reset();
        return backend;
    }
}
