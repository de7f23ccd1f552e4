package com.zenberix.log;

import com.google.gson.JsonObject;

/**
 * One stored player error record waiting for upload, under its preference key.
 */
public class PlayerErrorLogItem {
    private String key;
    private JsonObject value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public JsonObject getValue() {
        return value;
    }

    public void setValue(JsonObject value) {
        this.value = value;
    }
}
