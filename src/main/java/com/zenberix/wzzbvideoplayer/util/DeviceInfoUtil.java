/*
 * Static accessors that return the android.os.Build model, manufacturer, brand and product strings
 * unchanged, with no caching or fallback.
 */
package com.zenberix.wzzbvideoplayer.util;

import android.os.Build;

/**
 * The device's model, maker, brand and product names.
 */
public class DeviceInfoUtil {
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceProduct() {
        return Build.PRODUCT;
    }
}
