/*
 * Keeps the application context from the first init that has a non-null context, and queries one
 * string per key through the ContentResolver.
 */
package com.valravia.hubble.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads values that the ids content provider (authority "&lt;package&gt;.hubble.provider") shares
 * between processes. Without that provider, or without a value, the default is returned.
 */
public class SPHelper {
    private static Context sContext;

    public static synchronized void init(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
    }

    public static String getString(String key, String defaultValue) {
        if (sContext == null) {
            return defaultValue;
        }
        // For key "k" the uri path ends in /string/k, and the value comes from column 0 of the
        // first row, with a null cell falling back to the default.
        Uri uri = Uri.parse("content://" + sContext.getPackageName() + ".hubble.provider/string/" + key);
        Cursor cursor = null;
        try {
            cursor = sContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }
}
