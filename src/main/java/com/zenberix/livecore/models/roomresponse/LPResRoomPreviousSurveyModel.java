/*
 * Room response adding nothing to LPResRoomModel, usable wherever IPreviousSurveyModel is
 * expected.
 */
package com.zenberix.livecore.models.roomresponse;

import com.zenberix.livecore.models.imodels.IPreviousSurveyModel;

public class LPResRoomPreviousSurveyModel extends LPResRoomModel implements IPreviousSurveyModel {
}
