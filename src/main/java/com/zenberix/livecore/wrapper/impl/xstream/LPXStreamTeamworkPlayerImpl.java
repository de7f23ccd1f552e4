package com.zenberix.livecore.wrapper.impl.xstream;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;

/**
 * Player of the teamwork (group) room: plays like the main room's player, from the group's own
 * norsaro room.
 */
public class LPXStreamTeamworkPlayerImpl extends LPXStreamPlayerImpl {
    public LPXStreamTeamworkPlayerImpl(LPSDKContext sdkContext) {
        super(sdkContext, new LPMediaServerInfoModel());
    }
}
