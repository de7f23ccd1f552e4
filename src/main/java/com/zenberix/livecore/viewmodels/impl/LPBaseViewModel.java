package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPSDKContext;

/**
 * Base of the room's view models: they all work on one SDK context.
 */
public class LPBaseViewModel {
    private LPSDKContext sdkContext;

    public LPBaseViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    public LPSDKContext getLPSDKContext() {
        return sdkContext;
    }

    public void start() {
    }

    public void stop() {
    }
}
