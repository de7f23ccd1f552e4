package com.valravia.hubble.sdk.model;

/**
 * The kind of device an event comes from; getValue() is what is uploaded as device_platform.
 */
public enum DevicePlatform {
    AndroidPhone("android_phone");

    private final String value;

    DevicePlatform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
