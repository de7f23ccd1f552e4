package com.ixtavan.dov.data;

import java.io.IOException;

/**
 * Loads the data source's native library: updateLibrary may name a newer library file to load;
 * null means the bundled one is loaded by name.
 */
public interface LibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;

    void load(String libPath) throws UnsatisfiedLinkError, SecurityException;

    String updateLibrary() throws IOException;
}
