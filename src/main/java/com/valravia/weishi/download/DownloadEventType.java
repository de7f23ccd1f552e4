/*
 * Event object for download updates: type holds one of the integer codes declared here, and parmas
 * carries string key-value details that add writes and get reads.
 */
package com.valravia.weishi.download;

import java.util.HashMap;

public class DownloadEventType {
    public static final int PROGRESS = 0;
    public static final int WAIT = 1;
    public static final int PAUSE = 2;
    public static final int FAIL = 3;
    public static final int COMPLETE = 4;
    public static final int DELETE = 5;
    public static final int STATE_CHANGE = 6;
    public static final int ERROR = 7;
    public static final int START = 8;
    public static final int CONFUSION = 9;
    public static final int DELETE_SERIES = 9;
    public static final int DOWN_LOAD_MORE = 10;
    public static final int DOWN_LOAD_ADD_TASK = 11;
    public static final int ASYNC_PLAY_POSITION = 12;
    public int type;
    /**
     * Created empty by the constructor; add overwrites an existing key, and get returns null for a
     * missing one.
     */
    public HashMap<String, String> parmas;

    public DownloadEventType(int type) {
        this.type = type;
        parmas = new HashMap<>();
    }

    public void add(String key, String value) {
        parmas.put(key, value);
    }

    public String get(String key) {
        return parmas.get(key);
    }
}
