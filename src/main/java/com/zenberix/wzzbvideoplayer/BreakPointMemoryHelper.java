/*
 * Keeps a most-recently-used list of up to 100 playback positions, keyed by login id, stored as
 * JSON in a private SharedPreferences file. The constructor loads the list. onCounter moves or
 * inserts an entry at the head and writes the whole list back on every accepted call, and
 * getPlayedPositionByKey reads a position from it. After release, isDataLoaded is false, so
 * onCounter returns early and lookups return 0.
 */
package com.zenberix.wzzbvideoplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenberix.wzzbvideoplayer.bean.BreakPointMemoryModel;

import java.lang.reflect.Type;
import java.util.LinkedList;

class BreakPointMemoryHelper {

    private static final String FILE_NAME = "BreakPointMemory";
    private static final String KEY = "BreakPointMemoryInfo";

    private static final int MAX_SIZE = 100;
    private static final int INTERVAL = 5;

    private LinkedList<BreakPointMemoryModel> linkedList;
    /**
     * A reusable probe whose key is overwritten before each lookup. indexOf matches entries
     * against it through BreakPointMemoryModel.equals.
     */
    private BreakPointMemoryModel keyModel;
    private SharedPreferences sp;
    private int lastN = INTERVAL;
    private boolean isDataLoaded = false;
    private Gson gson = new Gson();

    BreakPointMemoryHelper(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        keyModel = new BreakPointMemoryModel("", 0, 0);
        loadData();
    }

    /**
     * 从 SharedPreferences 里获取数据
     */
    private void loadData() {
        String data = sp.getString(KEY, null);
        if (TextUtils.isEmpty(data)) {
            linkedList = new LinkedList<>();
        } else {
            try {
                Type type = new TypeToken<LinkedList<BreakPointMemoryModel>>() {
                }.getType();
                // Any parse exception falls back to an empty list, so bad stored data is dropped
                // at the next write.
                linkedList = gson.fromJson(data, type);
            } catch (Exception e) {
                e.printStackTrace();
                linkedList = new LinkedList<>();
            }
        }
        isDataLoaded = true;
    }

    /**
     * 记录播放位置，最近使用的记录排在最前面，并保存到 SharedPreferences
     *
     * @param loginId
     * @param pos
     * @param duration
     * @param immediate 是否立刻存储
     */
    public void onCounter(String loginId, int pos, int duration, boolean immediate) {
        if (TextUtils.isEmpty(loginId)) {
            return;
        }

        if (!isDataLoaded) {
            return;
        }
        keyModel.key = loginId;
        BreakPointMemoryModel model;
        int index = linkedList.indexOf(keyModel);
        if (index < 0) {
            model = new BreakPointMemoryModel(loginId, pos, duration);
        } else {
            model = linkedList.remove(index);
            model.pos = pos;
            model.duration = duration;
        }
        // The updated entry always goes to the head. Once the list grows past 100, the tail entry,
        // which was updated longest ago, is evicted.
        linkedList.addFirst(model);
        if (linkedList.size() > MAX_SIZE) {
            linkedList.removeLast();
        }
        // apply() saves the JSON asynchronously. Every update serializes the entire list.
        sp.edit().putString(KEY, gson.toJson(linkedList)).apply();

    }

    public void onCounter(String loginId, int pos, int duration) {
        onCounter(loginId, pos, duration, false);
    }

    public void updateImmediately(String loginId, int pos, int duration) {
        onCounter(loginId, pos, duration, true);
    }

    /**
     * 根据传入的 key 获取到对应视频的播放位置
     *
     * @param loginId
     * @return
     */
    int getPlayedPositionByKey(String loginId) {
        if (!isDataLoaded) {
            return 0;
        }
        keyModel.key = loginId;
        int index = linkedList.indexOf(keyModel);
        if (index < 0) {
            return 0;
        } else {
            BreakPointMemoryModel model = linkedList.get(index);
            // A position within 5 of the duration counts as finished and gives 0. For example, pos
            // 96 with duration 100 gives 0, while pos 94 gives 94.
            if (model.duration - model.pos >= 5) {
                return model.pos;
            }
            return 0;
        }
    }

    void release() {
        isDataLoaded = false;
        gson = null;
        linkedList = null;
        keyModel = null;
        sp = null;
    }


    public static void main(String[] args) {
        BreakPointMemoryHelper helper = new BreakPointMemoryHelper(null);
        helper.onCounter("1", 5, 10);
        helper.onCounter("2", 5, 10);
        helper.onCounter("3", 5, 10);
        helper.onCounter("4", 5, 10);
        helper.onCounter("5", 5, 10);
        helper.onCounter("6", 5, 10);
        System.out.println(helper.linkedList);
        // Under onCounter's ordering, re-updating "2" and then "3" turns 6,5,4,3,2,1 into
        // 3,2,6,5,4,1.
        helper.onCounter("2", 10, 10);
        helper.onCounter("3", 10, 10);
        System.out.println(helper.linkedList);
    }

}
