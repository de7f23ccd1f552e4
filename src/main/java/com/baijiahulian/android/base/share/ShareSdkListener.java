/*
 * Adapts ShareSDK callbacks to this package's ShareListener. On complete, error or cancel, it maps
 * the SDK platform back to a SharePlatform and wraps the matching ShareErrorConst code in an
 * ErrorModel. It then calls the listener on the main thread, directly if already there and through
 * a Handler on the main looper otherwise. Share sets the target listener before each share, and it
 * can be replaced between the start of a share and its result.
 */
package com.baijiahulian.android.base.share;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSdkListener implements PlatformActionListener {
    /**
     * Null until Share sets it; while it is null, every SDK result is dropped.
     */
    private ShareListener mListener;
    private Handler mMainHandler;

    public ShareSdkListener() {
        // Bound to the main looper whatever thread builds it, so posted results run on the UI
        // thread.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void setListener(ShareListener listener) {
        mListener = listener;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (mListener != null) {
            final SharePlatform txPlatform = convertPlatform(platform);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mListener.onShareResult(txPlatform, ErrorModel.errorWithCode(ShareErrorConst.ERROR_CODE_SUCCESS, ""));
            } else {
                // The runnable reads mListener when it runs, so if another share changes the
                // listener in between, this result goes to the new listener.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onShareResult(txPlatform, ErrorModel.errorWithCode(ShareErrorConst.ERROR_CODE_SUCCESS, ""));
                    }
                });
            }
        }
    }

    @Override
    public void onError(Platform platform, int i, final Throwable throwable) {
        if (mListener != null) {
            final SharePlatform txPlatform = convertPlatform(platform);

            if (Looper.myLooper() == Looper.getMainLooper()) {
                // The throwable's message becomes the error text and may be null.
                mListener.onShareResult(txPlatform, ErrorModel.errorWithCode(ShareErrorConst.ERROR_CODE_FAIL, throwable.getMessage()));
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onShareResult(txPlatform, ErrorModel.errorWithCode(ShareErrorConst.ERROR_CODE_FAIL, throwable.getMessage()));
                    }
                });
            }
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (mListener != null) {
            final SharePlatform txPlatform = convertPlatform(platform);

            if (Looper.myLooper() == Looper.getMainLooper()) {
                // A cancel is reported with its own code and empty text, separately from the fail
                // code.
                mListener.onShareResult(txPlatform, ErrorModel.errorWithCode(ShareErrorConst.ERROR_CODE_CANCEL, ""));
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onShareResult(txPlatform, ErrorModel.errorWithCode(ShareErrorConst.ERROR_CODE_CANCEL, ""));
                    }
                });
            }
        }
    }

    /**
     * Matches on the SDK platform name; for example, ShortMessage gives SMS, and any name not
     * listed gives UNKNOWN. COPY never appears here because it does not go through the SDK.
     */
    private SharePlatform convertPlatform(Platform platform) {
        SharePlatform txPlatform = SharePlatform.UNKNOWN;
        if (Wechat.NAME.equals(platform.getName())) {
            txPlatform = SharePlatform.WECHAT;
        } else if (WechatMoments.NAME.equals(platform.getName())) {
            txPlatform = SharePlatform.FRIEND_CIRCLE;
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            txPlatform = SharePlatform.WEIBO;
        } else if (QQ.NAME.equals(platform.getName())) {
            txPlatform = SharePlatform.QQ;
        } else if (QZone.NAME.equals(platform.getName())) {
            txPlatform = SharePlatform.QZONE;
        } else if (ShortMessage.NAME.equals(platform.getName())) {
            txPlatform = SharePlatform.SMS;
        }
        return txPlatform;
    }
}
