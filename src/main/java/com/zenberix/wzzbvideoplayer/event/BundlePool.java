package com.zenberix.wzzbvideoplayer.event;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Hands out event bundles from a small ring of reused instances; each obtain clears the bundle
 * it returns. A value given to obtain is stored under the key its type is read back with.
 */
public class BundlePool {

    public static final String KEY_INT = "int_data";
    public static final String KEY_FLOAT = "float_data";
    public static final String KEY_BOOL = "bool_data";
    public static final String KEY_STRING = "string_data";
    public static final String KEY_SERIALIZABLE = "serializable_data";

    private static final int POOL_SIZE = 3;
    private static final Bundle[] sPool = new Bundle[POOL_SIZE];
    private static int sIndex;

    static {
        for (int i = 0; i < POOL_SIZE; i++) {
            sPool[i] = new Bundle();
        }
    }

    public static synchronized Bundle obtain() {
        Bundle bundle = sPool[sIndex];
        sIndex = (sIndex + 1) % POOL_SIZE;
        bundle.clear();
        return bundle;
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
