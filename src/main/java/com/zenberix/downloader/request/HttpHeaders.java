package com.zenberix.downloader.request;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra request headers of a download, kept in the order they were added.
 */
public class HttpHeaders implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
