/*
 * Hands each share request unchanged to the Share singleton, which is created from the given
 * context's application context on first use.
 */
package com.baijiahulian.android.base.share;

import android.content.Context;
import android.support.annotation.NonNull;

public class ShareTXSharePreProcessor {

    private static final String SHARE_CHANNEL_WECHAT = "sj_wxhy_fx_act";
    private static final String SHARE_CHANNEL_FRIEND_CIRCLE = "sj_wxpyq_fx_act";
    private static final String SHARE_CHANNEL_WEIBO = "sj_sinawb_fx_act";
    private static final String SHARE_CHANNEL_QQ = "sj_qqhy_fx_act";
    private static final String SHARE_CHANNEL_QZONE = "sj_qqkj_fx_act";
    private static final String SHARE_CHANNEL_SMS = "sj_sjdx_fx_act";
    private static final String SHARE_CHANNEL_TRAINEE = "sj_qqhy_fx_act";

    /**
     * The listener must be non-null, because Share calls it directly for COPY and when WeChat is
     * missing.
     */
    public static void share(Context context, SharePlatform platform, ShareMessage newMessage, @NonNull ShareListener listener) {
        Share.getInstance(context).share(platform, newMessage, listener);
    }
}
