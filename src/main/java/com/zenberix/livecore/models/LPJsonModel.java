package com.zenberix.livecore.models;

import com.google.gson.JsonObject;

/**
 * A room/chat server signal kept as its raw JSON object.
 */
public class LPJsonModel extends LPDataModel {
    public JsonObject data;
    public boolean isCache;
}
