/*
 * Uses one of three private SharedPreferences files (instant, performance or ordinary messages) to
 * remember ids whose deletion failed. Each id gets its own key, the "delete_failure" prefix plus
 * the id, with the id stored as a long value, so saving an id twice keeps one entry. Reading and
 * removal scan every entry in the file and act only on keys with that prefix, leaving other keys
 * untouched. Writes go through apply, so they are queued rather than confirmed when the method
 * returns.
 */
package com.valravia.hubble.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageSpHelper {

    private static final String TAG = "MessageSpHelper";
    private static final String KEY_FILE_INSTANT     = "hubble_instant_message";
    private static final String KEY_FILE_PERFORMANCE = "hubble_performance_message";
    private static final String KEY_FILE_ORDINARY    = "hubble_ordinary_message";
    private static final String KEY_DELETE_FAILURE   = "delete_failure";

    /**
     * Bound to the one file chosen by the factory that created it. Instances opened on the same
     * file name share the same underlying preferences.
     */
    private final SharedPreferences mSp;

    private MessageSpHelper(Context context, String fileName) {
        mSp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static MessageSpHelper createInstantSp(Context context) {
        return new MessageSpHelper(context, KEY_FILE_INSTANT);
    }

    public static MessageSpHelper createPerformanceSp(Context context) {
        return new MessageSpHelper(context, KEY_FILE_PERFORMANCE);
    }

    public static MessageSpHelper createOrdinarySp(Context context) {
        return new MessageSpHelper(context, KEY_FILE_ORDINARY);
    }

    public void saveDeleteFailure(long... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }

        Logger.d(TAG, "saveDeleteFailure ids... : " + Arrays.toString(ids));
        SharedPreferences.Editor editor = mSp.edit();
        for (long id : ids) {
            // For example, id 42 is stored as key "delete_failure42" with value 42L.
            editor.putLong(KEY_DELETE_FAILURE + id, id);
        }
        editor.apply();
    }

    public void saveDeleteFailure(Iterable<Long> ids) {
        if (ids == null) {
            return;
        }

        Logger.d(TAG, "saveDeleteFailure ids : " + ids.toString());
        SharedPreferences.Editor editor = mSp.edit();
        for (Long id : ids) {
            // Null elements are skipped instead of failing the whole batch.
            if (id == null) {
                continue;
            }
            editor.putLong(KEY_DELETE_FAILURE + id, id);
        }
        editor.apply();
    }

    public List<Long> getAllDeleteFailure() {
        //会锁住线程，如果数据量大，考虑重构此方法为异步方式
        Map<String, ?> all = mSp.getAll();
        List<Long> ids = new ArrayList<>();
        if (all == null && all.size() <= 0) {
            return ids;
        }
        // Keys come out in map order, so the returned list has no guaranteed order.
        Set<String> keys = all.keySet();
        for (String key : keys) {
            if (TextUtils.isEmpty(key) || !key.startsWith(KEY_DELETE_FAILURE)) {
                continue;
            }
            Object value = all.get(key);
            // Entries under the prefix whose value is not a Long are ignored.
            if (!(value instanceof Long)) {
                continue;
            }
            ids.add((Long) value);
        }
        Logger.d(TAG, "getAllDeleteFailure: " + ids.toString());
        return ids;
    }

    public void removeDeleteFailure() {
        //会锁住线程，如果数据量大，考虑重构此方法为异步方式
        Logger.d(TAG, "removeDeleteFailure");
        Map<String, ?> all = mSp.getAll();
        if (all == null && all.size() <= 0) {
            return;
        }
        SharedPreferences.Editor editor = mSp.edit();
        Set<String> keys = all.keySet();
        for (String key : keys) {
            if (TextUtils.isEmpty(key) || !key.startsWith(KEY_DELETE_FAILURE)) {
                continue;
            }
            // All matching keys are removed through one editor and applied together.
            editor.remove(key);
        }
        editor.apply();
    }

}
