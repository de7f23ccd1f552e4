/*
 * Room response adding nothing to LPResRoomModel, usable wherever ISurveyReceiveModel is expected.
 */
package com.zenberix.livecore.models.roomresponse;

import com.zenberix.livecore.models.imodels.ISurveyReceiveModel;

public class LPResRoomSurveyReceiveModel extends LPResRoomModel implements ISurveyReceiveModel {
}
