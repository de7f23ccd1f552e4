package com.zenberix.livecore.models.roomresponse;

import com.zenberix.livecore.models.LPUserModel;

/**
 * A user on stage, played like any other user.
 */
public class LPResRoomStageModel extends LPUserModel {
}
