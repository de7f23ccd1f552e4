/*
 * Each constructor call fills the shared static deviceId at most once per process, reading it from
 * private preferences or creating and saving a random UUID; getDeviceUuid returns that shared
 * value.
 */
package com.zenberix.livecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random device id made once and kept in the app's preferences.
 */
public class LPDeviceUuidFactory {
    private static final String PREFS_FILE = "lp_device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    public static volatile String deviceId;

    public LPDeviceUuidFactory(Context context) {
        // Double-checked locking on the class with a volatile field, so concurrent first
        // constructions read or create the id only once.
        if (deviceId == null) {
            synchronized (LPDeviceUuidFactory.class) {
                if (deviceId == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id == null) {
                        id = UUID.randomUUID().toString();
                        // apply() writes asynchronously; the new id is used in memory before the
                        // write reaches disk.
                        prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
                    }
                    deviceId = id;
                }
            }
        }
    }

    public String getDeviceUuid() {
        return deviceId;
    }
}
