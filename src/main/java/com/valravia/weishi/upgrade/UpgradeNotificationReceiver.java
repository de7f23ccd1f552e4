/*
 * Handles the upgrade notification's click action. If UpgradeService is no longer running, the
 * download is treated as finished and the system installer is opened on the downloaded file; if it
 * is still running, the click only prints a log line.
 */
package com.valravia.weishi.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.valravia.weishi.utils.LaunchCompat;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;

public class UpgradeNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		VdsAgent.onBroadcastReceiver(this, context, intent);

		if ("upgrade_notification_click".equals(intent.getAction())) {
			// The service is found by its fully qualified class name as a string, so moving or
			// renaming UpgradeService makes this check always report false.
			boolean isDownloading = LaunchCompat.isServiceExisted(context, "com.valravia.weishi.upgrade.UpgradeService");
			if (!isDownloading) {
				installApk(context);
			} else {
				System.out.println("应用还没有下载完哟~");
			}
		}
	}

	public void installApk(Context context) {
		String path = Environment.getExternalStorageDirectory() + File.separator + "weishi.sk";
		File apkFile = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Lets the installer read the content URI that the file provider grants on newer systems.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri data;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			data = WSUpgradeFileProvider.getUriForFile(context, "com.valravia.weishi.upgradefileprovider", apkFile);
		}else{
			data = Uri.fromFile(apkFile);
		}
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
