package com.zenberix.player.playback.bean;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPExpressionModel;

import java.util.List;

/**
 * The room's expression list, as the emoji request answers it and as the playback package stores
 * it: {"data": {"expression": [...]}}.
 */
public class ExpressionBean {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("expression")
        public List<LPExpressionModel> expression;
    }
}
