// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): hands out the stand-in platforms, whose
// shares answer as cancelled.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
