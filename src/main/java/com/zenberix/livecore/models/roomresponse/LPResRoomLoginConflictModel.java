/*
 * Room response adding nothing to LPResRoomModel, usable wherever ILoginConflictModel is expected.
 */
package com.zenberix.livecore.models.roomresponse;

import com.zenberix.livecore.models.imodels.ILoginConflictModel;

public class LPResRoomLoginConflictModel extends LPResRoomModel implements ILoginConflictModel {
}
