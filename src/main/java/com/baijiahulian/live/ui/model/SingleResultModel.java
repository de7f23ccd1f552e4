package com.baijiahulian.live.ui.model;

import com.google.gson.JsonElement;

/**
 * The common response body {code, message, data}; code 0 means success.
 */
public class SingleResultModel {
    public int code;
    public String message;
    public JsonElement data;
}
