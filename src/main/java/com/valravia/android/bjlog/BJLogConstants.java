package com.valravia.android.bjlog;

/**
 * BJLog's switches: the debug mode (nothing is printed unless it is on), a one-call trace flag and
 * a global tag that replaces the per-call tags while it is set.
 */
public class BJLogConstants {

    public enum DebugMode {
        DEBUG(true),
        RELEASE(false);

        private final boolean mode;

        DebugMode(boolean mode) {
            this.mode = mode;
        }

        public boolean getMode() {
            return mode;
        }
    }

    public static DebugMode debugMode = DebugMode.DEBUG;
    public static boolean IS_TRACE = false;
    public static String mGlobalTag = "";
    public static boolean mIsGlobalTagEmpty = true;
}
