/*
 * Reads typed values from a Gson JsonObject and falls back to a default for a null object, null
 * key, missing member or JSON null.
 */
package com.valravia.weishi.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenberix.player.utils.StringUtil;

public class GsonUtil {
    public static String getAsString(String key, JsonObject object) {
        return getAsString(key, null, object);
    }

    public static String getAsString(String key, String defaultValue, JsonObject object) {
        if (object != null && key != null) {
            JsonElement element = object.get(key);
            if (element != null && !element.isJsonNull()) {
                // Values that are not primitives throw from Gson here, and that exception is not
                // caught.
                String str = element.getAsString();
                // An empty string also gives the default, so the two-argument form returns null
                // for "".
                return StringUtil.isEmpty(str) ? defaultValue : str;
            }
        }
        return defaultValue;
    }

    public static int getAsInt(String key, JsonObject object) {
        return getAsInt(key, 0, object);
    }

    public static int getAsInt(String key, int defaultValue, JsonObject object) {
        if (object != null && key != null) {
            JsonElement element = object.get(key);
            if (element != null && !element.isJsonNull()) {
                int anInt = element.getAsInt();
                // A stored 0 is treated like a missing value: {"n":0} read with default 5 returns
                // 5.
                return anInt == 0 ? defaultValue : anInt;
            }
        }
        return defaultValue;
    }

    public static long getAsLong(String key, JsonObject object) {
        if (object != null && key != null) {
            JsonElement element = object.get(key);
            if (element != null && !element.isJsonNull()) {
                // Unlike getAsInt, a stored 0 is returned as it is, and the fallback is always 0.
                return element.getAsLong();
            }
        }
        return 0;
    }

}
