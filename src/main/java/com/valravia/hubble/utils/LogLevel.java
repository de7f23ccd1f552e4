package com.valravia.hubble.utils;

/**
 * How much the device id part logs: debug logs everything, off nothing.
 */
public enum LogLevel {
    debug,
    off
}
