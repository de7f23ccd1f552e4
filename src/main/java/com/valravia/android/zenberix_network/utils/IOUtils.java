package com.valravia.android.zenberix_network.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Closes and ignores a null argument or a failure.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
