/*
 * Reads and writes single typed values in the shared-preferences file named SpFile through a
 * lazily created instance. Each put opens the file, writes one key and commits with apply. Each
 * get opens the same file and returns the stored value or the given default.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * util that operates sharedPreferences, sp file is "SpFile"
 */

public class SharedPreferencesUtil {

    private static SharedPreferencesUtil sp;
    /**
     * Created on first call; the instance has no fields, so all state lives in the preferences
     * file.
     */
    public static SharedPreferencesUtil getInstance() {
        if(sp == null){
            sp = new SharedPreferencesUtil();
        }
        return sp;
    }

    public  void putData(Context context, String key,  String value){
        SharedPreferences sp = context.getSharedPreferences("SpFile",Context.MODE_APPEND);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(key,value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after sees the new value.
        editor.apply();
    }

    /**
     * The overload is chosen by the argument's static type. For example, putData(ctx, "k", 5)
     * stores an int, and reading it with getLong then throws ClassCastException.
     */
    public  void putData(Context context, String key, boolean value){
        SharedPreferences sp = context.getSharedPreferences("SpFile",Context.MODE_APPEND);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }

    public void putData(Context context, String key, float value) {
        SharedPreferences sp = context.getSharedPreferences("SpFile",Context.MODE_APPEND);
        SharedPreferences.Editor editor=sp.edit();
        editor.putFloat(key,value);
        editor.apply();
    }

    public  void putData(Context context, String key, int value){
        SharedPreferences sp = context.getSharedPreferences("SpFile",Context.MODE_APPEND);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    public void putData(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("SpFile",Context.MODE_APPEND);
        SharedPreferences.Editor editor=sp.edit();
        editor.putLong(key,value);
        editor.apply();
    }

    public String getString(Context context,String key, String defaultValue){
        SharedPreferences sp = context.getSharedPreferences("SpFile",Context.MODE_PRIVATE);
        // The default is returned only when the key is absent. A key stored with another type
        // throws ClassCastException instead.
        return sp.getString(key,defaultValue);
    }

    public boolean getBoolean(Context context,String key, boolean defaultValue){
        SharedPreferences sp = context.getSharedPreferences("SpFile",Context.MODE_PRIVATE);
        return sp.getBoolean(key,defaultValue);
    }

    public float getFloat(Context context,String key, float defaultValue){
        SharedPreferences sp = context.getSharedPreferences("SpFile",Context.MODE_PRIVATE);
        return sp.getFloat(key,defaultValue);
    }

    public int getInt(Context context,String key, int defaultValue){
        SharedPreferences sp = context.getSharedPreferences("SpFile",Context.MODE_PRIVATE);
        return sp.getInt(key,defaultValue);
    }

    public long getLong(Context context,String key, long defaultValue){
        SharedPreferences sp = context.getSharedPreferences("SpFile",Context.MODE_PRIVATE);
        return sp.getLong(key,defaultValue);
    }
}
