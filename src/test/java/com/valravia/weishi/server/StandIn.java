package com.valravia.weishi.server;

import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;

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
        LiveSDK.init(LPConstants.LPDeployType.Test); // as LiveUtil.entryRoom sets it under the app's Test deploy type
        LiveSDK.templateType = LPConstants.ClassTemplateType.STANDARD; // a room of an earlier caller leaves its own
        LPConstants.HOSTS_WEB[LPConstants.LPDeployType.Test.getType()] = backend.url();
        LPConstants.QUICK_HOST_WEB[LPConstants.LPDeployType.Test.getType()] = backend.url();
        LPConstants.QUICK_DNS_HOST_WEB[LPConstants.LPDeployType.Test.getType()] = backend.url();
        LPConstants.ILIVE_HOST_WEB[LPConstants.LPDeployType.Test.getType()] = backend.url();
        return backend;
    }
}
