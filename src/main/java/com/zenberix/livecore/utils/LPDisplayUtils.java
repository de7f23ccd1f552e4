/*
 * Finds the status bar height in pixels, asking DisplayUtils first and falling back to reading the
 * platform's internal dimension resource by reflection.
 */
package com.zenberix.livecore.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;

public class LPDisplayUtils {

    public static int getStatusBarHeight(Activity activity) {
        int height = DisplayUtils.getStatusBarHeight(activity);
        // A zero result is treated as unknown and triggers the reflective lookup.
        if (height == 0) {
            return getStatusBarHeightByReflect(activity);
        }
        return height;
    }

    /**
     * 反射获取状态栏的高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeightByReflect(Context context) {
        // 25 dp converted to pixels is the default, kept if any reflective step throws.
        int statusBarHeight = DisplayUtils.dip2px(context, 25);
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

}
