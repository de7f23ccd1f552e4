package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.ISurveyStatisticModel;

/**
 * A survey statistic signal; its statistic sits under "statistic".
 */
public class LPResRoomSurveyStatisticWrapModel extends LPResRoomModel {

    @SerializedName("statistic")
    public StatisticModel statisticModel;

    public static class StatisticModel implements ISurveyStatisticModel {
    }
}
