/*
 * Base type whose execute runs one probe; class loading first loads native library Sdt.
 */
package com.ixtavan.gaotu.network.probe;

public abstract class AbstractProbe {

    public abstract ProbeResult execute();

    static {
        System.loadLibrary("Sdt");
    }
}
