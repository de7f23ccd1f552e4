/*
 * Loads a native library, by absolute path when checkUpdated supplies one and otherwise by name.
 */
package com.ixtavan.dov.media;

import java.io.IOException;

public class LibraryLoader {
    public static void load(String name) {
        try {
            String path = checkUpdated(name);
            if (path != null) {
                System.load(path);
            } else {
                System.loadLibrary(name);
            }
        } catch (Throwable e) {
            System.out.println(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns null here, which makes load fall back to System.loadLibrary.
     */
    protected static String checkUpdated(String name) throws IOException {
        return null;
    }
}
