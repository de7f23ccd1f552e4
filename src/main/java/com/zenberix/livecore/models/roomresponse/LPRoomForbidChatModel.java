/*
 * Room message forbidding a user's chat: Gson maps from, to and duration by their field names, and
 * getForbidUser returns the muted target rather than the sender.
 */
package com.zenberix.livecore.models.roomresponse;

import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IForbidChatModel;
import com.zenberix.livecore.models.imodels.IUserModel;

public class LPRoomForbidChatModel extends LPResRoomModel implements IForbidChatModel {

    public LPUserModel from;

    public LPUserModel to;

    public long duration;

    @Override
    public IUserModel getForbidUser() {
        return to;
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
