package com.valravia.android.zenberix_network.utils;

/**
 * JSON text of an object, for logs.
 */
public class GsonUtil {

    public static String toString(Object object) {
        return Convert.toJson(object);
    }
}
