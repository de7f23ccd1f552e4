package com.zenberix.pbvm.models;

import com.zenberix.pbvm.PBSDKContext;

/**
 * Base of the playback view models: each reads its streams from the room server of the SDK context.
 */
public class PBBaseViewModel {

    private PBSDKContext mPBSDKContext;

    public PBBaseViewModel(PBSDKContext pbsdkContext) {
        this.mPBSDKContext = pbsdkContext;
    }

    public PBSDKContext getPBSDKContext() {
        return mPBSDKContext;
    }
}
