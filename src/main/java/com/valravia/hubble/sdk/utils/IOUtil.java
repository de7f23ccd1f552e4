package com.valravia.hubble.sdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    /**
     * Closes quietly; a null or failing stream is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
