package com.zenberix.livecore.utils;

import com.google.gson.JsonObject;

public class JsonObjectUtil {

    /**
     * True when the object is null, lacks the key, or holds JSON null under it.
     */
    public static boolean isJsonNull(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull();
    }
}
