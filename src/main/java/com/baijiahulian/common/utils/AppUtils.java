/*
 * Tells whether the package named by WECHAT_PACKAGE is installed by asking the PackageManager for
 * its info with no extra flags. A NameNotFoundException means it is absent.
 */
package com.baijiahulian.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
