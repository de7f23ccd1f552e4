/*
 * Room response adding only a public status flag to LPResRoomModel.
 */
package com.zenberix.livecore.models.roomresponse;

public class LPStopStreamModel extends LPResRoomModel {
    public boolean status;
}
