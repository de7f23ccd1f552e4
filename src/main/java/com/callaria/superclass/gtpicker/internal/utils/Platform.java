/*
 * Answers whether the context's app currently holds the given permission, using ContextCompat's
 * permission check.
 */
package com.callaria.superclass.gtpicker.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class Platform {

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
