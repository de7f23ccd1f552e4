package com.zenberix.livecore.wrapper.impl.xstream;

import com.zenberix.livecore.context.LPSDKContext;

/**
 * Recorder of the teamwork (group) room: publishes like the main room's recorder, into the
 * group's own norsaro room.
 */
public class LPXStreamTeamworkRecorderImpl extends LPXStreamRecorderImpl {
    public LPXStreamTeamworkRecorderImpl(LPSDKContext lpSDKContext) {
        super(lpSDKContext);
    }
}
