/*
 * Room response adding only a public session string to LPResRoomModel.
 */
package com.zenberix.livecore.models.roomresponse;

public class LPSetNextStageModel extends LPResRoomModel {
    public String session;
}
