package com.zenberix.playback.util;

import android.app.Activity;
import android.provider.Settings;

/**
 * Reads the screen brightness that the gestures start from.
 */
public class BrightnessHelper {
    private final Activity activity;

    public BrightnessHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The system brightness, 0 to 255 (128 when it cannot be read).
     */
    public float getBrightness() {
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 128;
        }
    }
}
