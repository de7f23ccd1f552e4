package com.valravia.hubble.sdk.model;

/**
 * How much the SDK logs: debug logs everything, off nothing.
 */
public enum LogLevel {
    debug,
    off
}
