/*
 * Two parallel arrays of base server URLs, three entries each, where the same index picks the
 * matching environment in both.
 */
package com.zenberix.log;

/**
 * Log servers per DeployType (PROD, BETA, TEST).
 */
public class Constants {
    public static String[] SERVER = {
            "https://api.liveclass.example/",
            "https://beta2-api.liveclass.example/",
            "https://test-api.liveclass.example/"
    };

    /**
     * Must stay the same length and order as SERVER, because one index is used for both arrays.
     */
    public static String[] SERVER_FAST = {
            "https://fast-api.liveclass.example/",
            "https://beta-fast-api.liveclass.example/",
            "https://test-fast-api.liveclass.example/"
    };
}
