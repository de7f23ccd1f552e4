/*
 * Parameters keep their insertion order, and a repeated key replaces its value but stays at its
 * first position.
 */
package com.valravia.android.zenberix_network.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Request parameters: the query of a GET, the form of a POST.
 */
public class OkParams {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * Entries go through put one at a time, so null keys and values are skipped, and they arrive
     * in the HashMap's iteration order.
     */
    public void put(HashMap<String, String> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public Map<String, String> getParams() {
        return params;
    }
}
