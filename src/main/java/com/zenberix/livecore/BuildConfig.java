package com.zenberix.livecore;

/**
 * Build settings of the live core module (what the Android build generates for a library).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
