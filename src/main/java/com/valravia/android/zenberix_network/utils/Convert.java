/*
 * Routes JSON work through one shared Gson instance, which Gson allows across threads; the Type
 * overload allows generic targets such as lists.
 */
package com.valravia.android.zenberix_network.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * JSON conversion for requests and answers.
 */
public class Convert {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(JsonElement json, Type type) {
        return GSON.fromJson(json, type);
    }
}
