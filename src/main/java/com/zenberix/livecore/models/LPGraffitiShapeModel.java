package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A stroke of the graffiti board as brush_auth_add sends it: line width is a fraction of the
 * board width and the points are compressed fractions of the board size.
 */
public class LPGraffitiShapeModel extends LPDataModel {

    @SerializedName("number")
    public String number;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("user_number")
    public String userNumber;

    @SerializedName("type")
    public int type;

    @SerializedName("stroke_style")
    public String strokeStyle;

    @SerializedName("fill_style")
    public String fillStyle;

    @SerializedName("line_width")
    public float lineWidth;

    @SerializedName("smooth")
    public boolean smooth;

    @SerializedName("points")
    public String points;
}
