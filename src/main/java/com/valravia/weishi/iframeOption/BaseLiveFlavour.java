/*
 * Abstract base for a live-room feature driven by an iframe type; each subclass gets the shared
 * proxy and implements enter, exit and update against a holder.
 */
package com.valravia.weishi.iframeOption;

import android.content.Context;

public abstract class BaseLiveFlavour {

    protected ILiveFlavourProxy mLiveFlavourService;

    public BaseLiveFlavour(ILiveFlavourProxy liveFlavourService) {
        mLiveFlavourService = liveFlavourService;
    }

    public abstract void onEnter(Context context, LiveFlavourHolder holder);

    public abstract boolean onExit();

    public abstract void update(LiveFlavourHolder holder);
}
