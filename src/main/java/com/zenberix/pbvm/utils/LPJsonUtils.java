/*
 * Wraps one shared Gson instance and a JsonParser to convert between JSON text, JsonObject trees
 * and Java objects, and adds a deserializer for the REST envelope. The Gson is built once in the
 * static block with special floating-point serialization enabled, so NaN and Infinity fields are
 * written instead of throwing. The toJsonObject(Object) and toJsonArray methods first serialize
 * through toString and then parse that text back into a tree.
 */
package com.zenberix.pbvm.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import com.zenberix.livecore.models.LPShortResult;

import java.lang.reflect.Type;

public class LPJsonUtils {
    private static final String TAG = LPJsonUtils.class.getSimpleName();

    public static Gson gson;
    public static final JsonParser jsonParser;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeSpecialFloatingPointValues();
        gson = gsonBuilder.create();
        jsonParser = new JsonParser();
    }

    /**
     * Returns null when either argument is null, without calling Gson. Malformed JSON is logged
     * with the full input string and the JsonSyntaxException is rethrown, so callers still see the
     * failure. Taking a Type lets generic targets such as list type tokens be parsed.
     */
    public static  <T> T parseString(String jsonStr, Type type) {
        if (null != jsonStr && null != type) {
            T data = null;
            try {
                data = gson.fromJson(jsonStr, type);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "catch exception when format json str:" + jsonStr);
                throw e;
            }
            return data;
        }
        return null;

    }

    public static String toString(Object src) {
        if (null == src) {
            // A null source yields the empty string, not the JSON text null.
            return "";
        }
        return gson.toJson(src);
    }


    public static  <T> T parseJsonObject(JsonObject jsonObj, Class<T> t) {
        return gson.fromJson(jsonObj, t);
    }

    /**
     * Unlike the Type overload, this one does no null check or logging; the arguments go straight
     * to Gson.
     */
    public static <T> T parseString(String jsonStr, Class<T> t) {
        return gson.fromJson(jsonStr, t);
    }

    public static JsonObject toJsonObject(Object obj){
        // Only works when obj serializes to a JSON object. For example, a String serializes to a
        // JSON string primitive, so getAsJsonObject throws IllegalStateException.
        return jsonParser.parse(toString(obj)).getAsJsonObject();
    }

    public static JsonObject toJsonObject(String str) {
        return jsonParser.parse(str).getAsJsonObject();
    }

    public static JsonArray toJsonArray(Object obj) {
        return jsonParser.parse(toString(obj)).getAsJsonArray();
    }

    /**
     * Reads the REST envelope {code, msg, data, ts}; data stays a JsonElement for the caller to
     * parse.
     */
    public static class LPShortResultTypeAdapter implements JsonDeserializer<LPShortResult> {
        @Override
        public LPShortResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Absent or JSON-null code, msg and ts keep their defaults. For example,
            // {"code":0,"msg":"ok","ts":1} yields errNo 0, message "ok" and ts 1. If "data" is
            // missing, data is null; if it is a JSON null, data is JsonNull.
            LPShortResult<JsonElement> result = new LPShortResult<>();
            // Throws IllegalStateException if the envelope is not a JSON object.
            JsonObject object = json.getAsJsonObject();
            if (object.has("code") && !object.get("code").isJsonNull()) {
                result.errNo = object.get("code").getAsInt();
            }
            if (object.has("msg") && !object.get("msg").isJsonNull()) {
                result.message = object.get("msg").getAsString();
            }
            if (object.has("ts") && !object.get("ts").isJsonNull()) {
                result.ts = object.get("ts").getAsLong();
            }
            result.data = object.get("data");
            return result;
        }
    }
}
