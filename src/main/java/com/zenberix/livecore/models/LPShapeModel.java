/*
 * Gson model of one drawn shape: its id and number, its kind, geometry, stroke and fill styling,
 * text and point data. Geometry, line width, thickness and font size arrive as strings, so a
 * reader parses them before drawing.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;

/**
 * A drawn shape as a signal carries it; positions and sizes are fractions of the page size.
 */
public class LPShapeModel extends LPDataModel {

    @SerializedName("id")
    public String id;

    @SerializedName("number")
    public String number;

    @SerializedName("name")
    public LPConstants.ShapeType name;

    @SerializedName("x")
    public String x;

    @SerializedName("y")
    public String y;

    @SerializedName("width")
    public String width;

    @SerializedName("height")
    public String height;

    @SerializedName("end_x")
    public String endX;

    @SerializedName("end_y")
    public String endY;

    @SerializedName("line_width")
    public String lineWidth;

    @SerializedName("thickness")
    public String thickness;

    @SerializedName("stroke_style")
    public String strokeStyle;

    /**
     * Boxed, so an absent stroke_alpha stays null and can be told apart from 0, unlike fillAlpha,
     * whose primitive float reads 0 when the key is missing.
     */
    @SerializedName("stroke_alpha")
    public Float strokeAlpha;

    @SerializedName("fill_style")
    public String fillStyle;

    @SerializedName("fill_alpha")
    public float fillAlpha;

    @SerializedName("font_size")
    public String fontSize;

    @SerializedName("text")
    public String text;

    @SerializedName("auto_close_path")
    public boolean autoClosePath;

    @SerializedName("smooth")
    public boolean smooth;

    /**
     * 2: points are compressed (LPShapeCompression); otherwise points is a JSON list of
     * {@link ShapePoint}.
     */
    @SerializedName("encode_type")
    public int encodeType;

    @SerializedName("points")
    public String points;

    /**
     * Coordinates stay strings, the same as the shape's own geometry fields.
     */
    public static class ShapePoint {
        public String x;
        public String y;

        public ShapePoint(String x, String y) {
            this.x = x;
            this.y = y;
        }
    }
}
