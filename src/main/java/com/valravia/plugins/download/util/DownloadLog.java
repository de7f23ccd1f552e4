package com.valravia.plugins.download.util;

/**
 * Logging is disabled; these methods do nothing.
 */
public class DownloadLog {

    /**
     * Both methods discard their arguments, so callers only pay for building the message.
     */
    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }
}
