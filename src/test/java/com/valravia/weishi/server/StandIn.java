package com.valravia.weishi.server;

import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.zenberix.log.Constants;
import com.zenberix.log.DeployType;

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
        UrlConstants.HUBBLE_HOST[HubbleConstants.HubbleDeployType.Test.ordinal()] = backend.url().replaceAll("/$", "");
        Constants.SERVER[DeployType.TEST.ordinal()] = Constants.SERVER_FAST[DeployType.TEST.ordinal()] = backend.url();
        return backend;
    }
}
