/*
 * Room response adding nothing to LPResRoomModel, usable wherever IFreeCallResultModel is
 * expected.
 */
package com.zenberix.livecore.models.roomresponse;

import com.zenberix.livecore.models.imodels.IFreeCallResultModel;

public class LPResRoomCodeOnlyModel extends LPResRoomModel implements IFreeCallResultModel {
}
