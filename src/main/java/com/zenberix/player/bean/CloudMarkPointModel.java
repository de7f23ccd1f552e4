/*
 * Gson model for a mark-point payload: three fields map from snake_case keys, and dot_log holds
 * MarkPoint entries with an int second, a nullable Long id, an unparsed JsonObject message and
 * display fields.
 */
package com.zenberix.player.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class CloudMarkPointModel {
    @SerializedName("entity_number")
    public String entityNumber;

    @SerializedName("user_number")
    public String userNumber;

    @SerializedName("entity_type")
    public String entityType;

    public String status;

    public MarkPoint[] dot_log;

    public static class MarkPoint {
        public String type;
        public int second;
        public Long id;

        public String pointType;

        public JsonObject message;

        public String title;
        public String image;

        public boolean isHide;

        public float startPosition;

        public float endPosition;
    }
}
