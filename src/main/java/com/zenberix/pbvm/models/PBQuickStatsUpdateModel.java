package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

/**
 * A quick_stats_update signal: the ranking of the quick replies of a group (-1: all groups).
 */
public class PBQuickStatsUpdateModel extends LPResRoomModel {
    @SerializedName("group_id")
    public int groupId;
    @SerializedName("rank")
    public Rank rank;

    public static class Rank extends BaseDataModel {
        @SerializedName("tags")
        public String[] tags;
        @SerializedName("counts")
        public String[] counts;
    }
}
