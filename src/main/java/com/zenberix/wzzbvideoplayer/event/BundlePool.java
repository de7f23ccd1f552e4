package com.zenberix.wzzbvideoplayer.event;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Hands out event bundles, a new one on each obtain: an event's bundle may be read after later
 * events have been sent. A value given to obtain is stored under the key its type is read back with.
 */
public class BundlePool {

    public static final String KEY_INT = "int_data";
    public static final String KEY_FLOAT = "float_data";
    public static final String KEY_BOOL = "bool_data";
    public static final String KEY_STRING = "string_data";
    public static final String KEY_SERIALIZABLE = "serializable_data";

    public static Bundle obtain() {
        return new Bundle();
    }

    public static Bundle obtain(int value) {
        Bundle bundle = obtain();
        bundle.putInt(KEY_INT, value);
        return bundle;
    }

    public static Bundle obtain(float value) {
        Bundle bundle = obtain();
        bundle.putFloat(KEY_FLOAT, value);
        return bundle;
    }

    public static Bundle obtain(boolean value) {
        Bundle bundle = obtain();
        bundle.putBoolean(KEY_BOOL, value);
        return bundle;
    }

    public static Bundle obtain(String value) {
        Bundle bundle = obtain();
        bundle.putString(KEY_STRING, value);
        return bundle;
    }

    public static Bundle obtain(Serializable value) {
        Bundle bundle = obtain();
        bundle.putSerializable(KEY_SERIALIZABLE, value);
        return bundle;
    }
}
