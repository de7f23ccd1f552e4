package com.zenberix.livecore.models.roomresponse;

import com.zenberix.livecore.models.LPUserModel;

/**
 * A user as the room server lists it.
 */
public class LPResRoomUserModel extends LPUserModel {
}
