package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A quick-stats update of the chat: the ranked tags and, at the same index, how often each was
 * sent.
 */
public class LPQuickStatsUpdateModel extends LPDataModel {

    @SerializedName("rank")
    public Rank rank;

    public static class Rank {

        @SerializedName("tags")
        public String[] tags;

        @SerializedName("counts")
        public String[] counts;
    }
}
