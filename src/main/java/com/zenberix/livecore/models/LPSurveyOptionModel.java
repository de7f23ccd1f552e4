/*
 * Data model implementing ISurveyOptionModel, with no members of its own.
 */
package com.zenberix.livecore.models;

import com.zenberix.livecore.models.imodels.ISurveyOptionModel;

public class LPSurveyOptionModel extends LPDataModel implements ISurveyOptionModel {
}
