/*
 * A started service that downloads an APK through UpgradeManager from the apk_url extra and
 * reports progress and failure by broadcasting the action com.valravia.weishi.upgrade_force. When
 * the download finishes, it stops itself and opens the system installer on the fixed file path.
 * UpgradeNotificationReceiver decides whether the download is complete by checking whether this
 * service is still running.
 */
package com.valravia.weishi.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.weishi.utils.UpgradeManager;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;

public class UpgradeService extends Service {

    /**
     * Last percentage that was broadcast; reset to 0 on finish or failure so a later download
     * begins counting from zero.
     */
    private int lastPercent = 0;
    private Intent upgradeIntent;

    public UpgradeService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        if (intent != null) {
            try {
                String url = intent.getStringExtra("apk_url");
                boolean is_force_upgrade = intent.getBooleanExtra("force_upgrade", false);

                // One Intent is reused for every broadcast of this download, so its extras
                // accumulate: a failure broadcast still carries the last upgrade_progress value as
                // well.
                upgradeIntent = new Intent("com.valravia.weishi.upgrade_force");

                startDownloadApk(url, is_force_upgrade);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The base Service implementation returns START_STICKY, so the system may restart the
        // service with a null intent, which is why the intent is checked above.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownloadApk(String url, boolean is_force_upgrade) {
        UpgradeManager.getInstance().downloadApk(this, url, new UpgradeManager.UpgradeDownloadListener() {
            @Override
            public void onDownloadFinish() {
                lastPercent = 0;
                // Stopping the service first means the notification receiver's running check will
                // treat the download as done.
                stopSelf();
                installApk(getApplicationContext());
            }

            @Override
            public void onProgress(long current, long count) {
                // Ignores reports where the downloaded byte count exceeds the total.
                if (current > count) {
                    return;
                }
                // For example, with current 3,500,000 and count 10,000,000 this gives 35. With
                // lastPercent at 30, a value of 34 sends nothing, and 35 broadcasts and becomes
                // the new lastPercent. When current and count are both 0, the result is 0/0, NaN
                // casts to 0, and no broadcast is sent.
                int percent = (int) ((float) current / count * 100);
                if (percent - lastPercent >= 5) {
                    lastPercent = percent;
                    upgradeIntent.putExtra("upgrade_progress", percent);
                    sendBroadcast(upgradeIntent);
                }
            }

            @Override
            public void onFailure(HttpException e) {
                upgradeIntent.putExtra("upgrade_fail", true);
                sendBroadcast(upgradeIntent);
                lastPercent = 0;
                stopSelf();
            }
        });
    }

    /**
     * Does the same as UpgradeNotificationReceiver.installApk: it builds a content URI on Android
     * N and later or a file URI before that, and starts the package installer in a new task.
     */
    public void installApk(Context context) {
        String path = Environment.getExternalStorageDirectory() + File.separator + "weishi.sk";
        File apkFile = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = WSUpgradeFileProvider.getUriForFile(context, "com.valravia.weishi.upgradefileprovider", apkFile);
        } else {
            data = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; binding to it is refused.
        return null;
    }
}
