/*
 * Starts loading the "weishi.sk" skin through SkinManager with a listener that ignores start,
 * completion and failure, so the outcome reaches no caller. Only exceptions thrown by the load
 * call itself are caught and printed.
 */
package com.valravia.weishi.utils;

import com.valravia.android.zenberix_dynamic_skin.dynamic.ILoaderListener;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;

public class SkinUtil {
    public static void initSkin() {
        try {
            //初始化动态换肤框架部分
            SkinManager.getInstance().load("weishi.sk", new ILoaderListener() {
                @Override
                public void onSkinLoadStart() {

                }

                @Override
                public void onSkinLoadComplete() {

                }

                @Override
                public void onSkinLoadFailed(String s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
