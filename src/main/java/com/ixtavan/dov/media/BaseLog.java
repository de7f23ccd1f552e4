package com.ixtavan.dov.media;

/**
 * A log that takes the native player's report events and writes them out as JSON.
 */
public interface BaseLog {
    void addLog(int opt, String info);

    String getName();

    void getLogContent(StringBuilder sb);
}
