/*
 * Gson model of one stage window: its window_id string and a nested position object holding float
 * x, y, width and height.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDataModel;

/**
 * One stage window and where it is placed.
 */
public class LPStageWindowModel extends LPDataModel {

    @SerializedName("window_id")
    public String windowId;

    @SerializedName("position")
    public Position position;

    /**
     * A missing position object leaves the outer field null, so readers must check it before
     * reading x or y.
     */
    public static class Position extends LPDataModel {

        @SerializedName("x")
        public float x;

        @SerializedName("y")
        public float y;

        @SerializedName("width")
        public float width;

        @SerializedName("height")
        public float height;
    }
}
