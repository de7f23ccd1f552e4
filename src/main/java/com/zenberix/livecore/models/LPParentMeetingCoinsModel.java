package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the parent-meeting "send coin" request: how many coins the student got and for what
 * (state 1 attendance, otherwise completion).
 */
public class LPParentMeetingCoinsModel {
    @SerializedName("coins_count")
    public int coinsCount;
    @SerializedName("state")
    public int state;
}
