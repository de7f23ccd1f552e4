/*
 * Carries one expression's key, name, English name, URL and text, and exposes them read-only
 * through IExpressionModel. Gson fills nameEn from the name_en key and the other fields from keys
 * spelled like their names.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.IExpressionModel;

public class LPExpressionModel implements IExpressionModel {

    public String key;
    public String name;
    @SerializedName("name_en")
    public String nameEn;
    public String url;
    @SerializedName("text")
    public String text;

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNameEn() {
        return nameEn;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getText() {
        return text;
    }
}
