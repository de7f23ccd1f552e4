package com.zenberix.log;

/**
 * Environment of the log servers; the ordinal indexes Constants.SERVER and SERVER_FAST.
 */
public enum DeployType {
    PROD, BETA, TEST
}
