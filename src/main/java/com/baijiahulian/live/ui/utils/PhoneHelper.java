/*
 * Returns the localized service phone string resource, or an empty string when no context is
 * given.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;

import com.baijiahulian.live.ui.R;

public class PhoneHelper {
    public static String getServicePhone(Context context) {
        if (context == null) {
            return "";
        } else {
            return context.getString(R.string.live_service_phone);
        }
    }
}
