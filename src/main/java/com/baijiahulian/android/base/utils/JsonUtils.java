/*
 * Keeps one shared Gson and JsonParser for the library; parseJsonObject binds an already parsed
 * JSON object to the given class.
 */
package com.baijiahulian.android.base.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonUtils {
    public static final JsonParser jsonParser = new JsonParser();
    public static final Gson gson = new Gson();

    public static <T> T parseJsonObject(JsonObject jsonObject, Class<T> clazz) {
        return gson.fromJson(jsonObject, clazz);
    }
}
