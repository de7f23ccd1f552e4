/*
 * Sends a share request for one SharePlatform to the ShareSDK library through a single
 * process-wide instance. share first handles cases specific to a platform: the two WeChat targets
 * need the app installed, SMS is forced to a text share, and COPY puts the link on the clipboard
 * without using the SDK. Other platforms are mapped to an SDK platform name, and the message
 * fields are copied into ShareParams. The shared ShareSdkListener is then pointed at the caller's
 * listener and the SDK share starts. Because that listener object is shared, a newer share call
 * replaces the callback target of any earlier share still waiting for its result.
 */
package com.baijiahulian.android.base.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baijiahulian.android.base.R;
import com.baijiahulian.common.utils.AppUtils;

public class Share {
    /**
     * Created once by getInstance; every later call returns it and ignores its context argument.
     */
    private static Share mInstance;

    private Context mContext;
    /**
     * One SDK listener is reused for all shares; shareByPlatform points it at the current caller
     * before each share.
     */
    private ShareSdkListener mListener;

    public static Share getInstance(Context context) {
        if (mInstance == null) {
            synchronized (Share.class) {
                if (mInstance == null) {
                    // Keeps the application context rather than the caller's, so the singleton
                    // does not hold on to an activity.
                    mInstance = new Share(context.getApplicationContext());
                }
            }
        }

        return mInstance;
    }

    private Share(Context context) {
        mContext = context;
        mListener = new ShareSdkListener();

        // The SDK is initialised once, when the singleton is built.
        ShareSDK.initSDK(context);
    }

    public void share(SharePlatform platform, ShareMessage message, @NonNull ShareListener listener) {
        String platformName = getSharePlatformName(platform);

        switch (platform) {
            case WECHAT:
            case FRIEND_CIRCLE:
                if (!AppUtils.isWeChatInstalled(mContext)) {
                    // Reports WECHAT as the platform even when FRIEND_CIRCLE was asked for, with
                    // the fail code and a not-installed message; nothing is shared.
                    listener.onShareResult(SharePlatform.WECHAT, ErrorModel.errorWithCode(ShareErrorConst.ERROR_CODE_FAIL, mContext.getString(R.string.tx_no_wechat_installed)));
                    return;
                }
                break;
            case SMS:
                // With no image, setShareData falls back to SHARE_TEXT. The caller's message
                // object gets its image back afterwards.
                String imageUrl = message.imageUrl;
                message.imageUrl = null;
                shareByPlatform(platformName, message, listener);
                message.imageUrl = imageUrl;
                return;
            case COPY:
                // COPY has no SDK platform name, so it never reaches shareByPlatform.
                copyShareUrl(message, listener);
                return;
            default:
                break;
        }

        shareByPlatform(platformName, message, listener);
    }

    /**
     * Maps each enum value to the NAME of its SDK platform; COPY and UNKNOWN map to the empty
     * string.
     */
    private String getSharePlatformName(SharePlatform platform) {
        String platformName = "";
        switch (platform) {
            case WECHAT:
                platformName = Wechat.NAME;
                break;
            case FRIEND_CIRCLE:
                platformName = WechatMoments.NAME;
                break;
            case SMS:
                platformName = ShortMessage.NAME;
                break;
            case WEIBO:
                platformName = SinaWeibo.NAME;
                break;
            case QQ:
                platformName = QQ.NAME;
                break;
            case QZONE:
                platformName = QZone.NAME;
                break;
            default:
                break;
        }
        return platformName;
    }

    private void shareByPlatform(String platformName, ShareMessage message, ShareListener listener) {
        // An empty name (COPY or UNKNOWN) does nothing, and the listener is never called.
        if (!TextUtils.isEmpty(platformName)) {
            Platform.ShareParams sp = new Platform.ShareParams();

            setShareData(sp, message);

            Platform sharePlatform = ShareSDK.getPlatform(platformName);
            // Set before share so the SDK callbacks for this request reach this caller's listener.
            mListener.setListener(listener);
            sharePlatform.setPlatformActionListener(mListener);
            sharePlatform.share(sp);
        }
    }

    private void copyShareUrl(ShareMessage message, ShareListener listener) {
        ClipboardManager clipboard = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Only titleUrl is copied, and success is reported at once; this path has no failure
        // result.
        clipboard.setText(message.titleUrl);
        listener.onShareResult(SharePlatform.COPY, ErrorModel.errorWithCode(ShareErrorConst.ERROR_CODE_SUCCESS, ""));
    }

    private void setShareData(Platform.ShareParams params, ShareMessage message) {
        params.setTitle(message.title);
        params.setText(message.content);
        params.setTitleUrl(message.titleUrl);
        params.setSite(message.site);
        params.setSiteUrl(message.siteUrl);

        // A webpage share needs both an image and a link; for example, imageUrl set with titleUrl
        // empty gives a text share without the image.
        if (!TextUtils.isEmpty(message.imageUrl) && !TextUtils.isEmpty(message.titleUrl)) {
            params.setImageUrl(message.imageUrl);
            params.setUrl(message.titleUrl);
            params.setShareType(Platform.SHARE_WEBPAGE);
        } else {
            params.setShareType(Platform.SHARE_TEXT);
        }
    }
}
