/*
 * Holds a width and a height, as read from JSON or set in code.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Size of a published video in pixels.
 */
public class LPMediaResolutionModel extends LPDataModel {
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;

    /**
     * Left empty for Gson, which fills the fields from the width and height keys.
     */
    public LPMediaResolutionModel() {
    }

    public LPMediaResolutionModel(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
