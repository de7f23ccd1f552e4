/*
 * Lists the share targets, each with the string and drawable resource ids that ShareAdapter shows
 * for it. UNKNOWN has ids of 0 and is what ShareSdkListener reports for an SDK platform it does
 * not recognise.
 */
package com.baijiahulian.android.base.share;

import com.baijiahulian.android.base.R;

public enum SharePlatform {
    WECHAT(R.string.tx_wechat, R.drawable.tx_ic_share_wechat),
    FRIEND_CIRCLE(R.string.tx_friend_circle, R.drawable.tx_ic_share_friend_circle),
    WEIBO(R.string.tx_sina, R.drawable.tx_ic_share_sina),
    QQ(R.string.tx_qq, R.drawable.tx_ic_share_qq),
    QZONE(R.string.tx_qzone, R.drawable.tx_ic_share_qzone),
    SMS(R.string.tx_sms, R.drawable.tx_ic_share_sms),
    COPY(R.string.tx_copy_link, R.drawable.tx_ic_share_copy_link),
    /**
     * Not in SHARE_PLATFORMS, so the default grid never shows it.
     */
    UNKNOWN(0,0);

    private int mPlatformNameId;
    private int mPlatformIconId;

    private SharePlatform(int nameId, int iconId) {
        mPlatformNameId = nameId;
        mPlatformIconId = iconId;
    }

    public int getNameId() {
        return mPlatformNameId;
    }

    public int getIconId() {
        return mPlatformIconId;
    }
}
