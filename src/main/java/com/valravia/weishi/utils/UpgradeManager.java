/*
 * Asks the Hubble SDK whether a newer app version exists and downloads the package with delayed
 * retries. A lazily created singleton holds the download state: the retry counter, the highest
 * progress reported, and flags for an active download and a forced update. checkUpdate passes the
 * SDK's result to the caller's callback. downloadApk reschedules itself on mRetryHandler after a
 * failure until the retry limit is reached, then reports the failure.
 */
package com.valravia.weishi.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.AppUpdateModel;
import com.valravia.hubble.sdk.upgrade.AppCheckUpdateCallback;

import java.io.File;

public class UpgradeManager {
    private final static String TAG = UpgradeManager.class.getSimpleName();
    private static volatile UpgradeManager upgradeManager;

    private SharePreferenceUtil sp;
    private File parent;
    private boolean isDownloading = false;
    private boolean isForce = false;

    // retry
    private Handler mRetryHandler = new Handler();
    /**
     * Highest progress value passed to the listener so far; it carries across retries and is reset
     * on success.
     */
    private long mDownloadCount = 0;
    private int mDownLoadTryCount = 0;

    public static UpgradeManager getInstance() {
        // Every call takes the class lock, so concurrent first calls create exactly one instance.
        synchronized (UpgradeManager.class) {
            if (upgradeManager == null) {
                // Creating the instance here binds the no-argument Handler to the looper of the
                // thread that first calls getInstance, so retries run on that thread.
                upgradeManager = new UpgradeManager();
            }
        }
        return upgradeManager;
    }

    /**
     * 调用远程接口检查是否升级
     */
    public void checkUpdate(final Context context, final HttpCallbackListener<AppUpdateModel> callback) {
        sp = new SharePreferenceUtil(context, "APP_CONSTANT");
        if (callback == null) {
            throw new NullPointerException("UpgradeCheckListener is null");
        }
        HubbleStatisticsSDK.checkUpdate(context, 18,
                "2.7.1", ChannelUtils.getChannel(context), new AppCheckUpdateCallback() {
                    @Override
                    public void onSuccess(AppUpdateModel appUpdateModel) {
                        isForce = appUpdateModel.isForce;
                        callback.onSuccess(appUpdateModel);
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        callback.onFailed(e.getCode(), e.getMessage());
                    }
                });
    }


    /**
     * 下载安装包，失败时延迟重试
     */

    public void downloadApk(final Context context, final String url, final UpgradeDownloadListener listener) {
        isDownloading = true;
        // Saves to a file named weishi.sk at the root of external storage, whatever the URL;
        // SkinUtil passes that same name to SkinManager.
        HubbleStatisticsSDK.downloadApk(url, new File(Environment.getExternalStorageDirectory() + File.separator + "weishi.sk"), new BJDownloadCallback() {
            @Override
            public void onDownloadFinish(BJResponse bjResponse, File file) {
                isDownloading = false;
                if (null != listener) {
                    listener.onDownloadFinish();
                }
                Log.d(TAG, "onDownloadFinish");
                mDownloadCount = 0;
                mDownLoadTryCount = 0;

            }

            @Override
            public void onProgress(long progress, long total) {
                // Progress is forwarded only when it is not below the last forwarded value, so a
                // retry that restarts from zero stays silent until it passes the earlier attempt's
                // progress.
                if (listener != null && mDownloadCount <= progress) {
                    listener.onProgress(progress, total);
                    mDownloadCount = progress;
                }

                Log.d(TAG, "onProgress  l =" + progress + " l1 = " + total);
            }

            @Override
            public void onFailure(HttpException e) {
                Log.d(TAG, "onFailure  " + e.getMessage());

                /**
                 * retry compat
                 */
                if (mDownLoadTryCount <= 3) {
                    int time = 0;
                    if (mDownLoadTryCount == 1)
                        time = 0;
                    else if (mDownLoadTryCount == 2)
                        time = 3000;
                    else
                        time = 5000;
                    mRetryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadApk(context, url, listener);
                        }
                    }, time);
                } else {
                    // Giving up resets the try counter, so a later downloadApk call starts a fresh
                    // schedule; the listener receives only this last error.
                    isDownloading = false;
                    mDownLoadTryCount = 0;
                    if (null != listener) {
                        listener.onFailure(e);
                    }
                }
            }
        });
        // Counts the attempt just started; the retry schedule in onFailure depends on this count.
        mDownLoadTryCount++;
    }


    /**
     * Callbacks for downloadApk: success after any retries, forwarded progress, and the final
     * failure once retries run out.
     */
    public interface UpgradeDownloadListener {

        void onDownloadFinish();

        void onProgress(long downloaded, long total);

        void onFailure(HttpException e);
    }
}
