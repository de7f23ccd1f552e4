/*
 * Reads device facts from Android services: a storage directory path, and Wi-Fi identities
 * returned as WifiInfo objects holding SSID and BSSID strings. Each method is static, keeps no
 * state and queries the system on every call.
 */
package org.minotec;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemInfo {

	/**
	 * Uses the external storage root when it is mounted; otherwise falls back to the app's
	 * internal files directory, returning an empty string if the context or that directory is
	 * null.
	 */
	static String getStoragePath(Context context)
	{
	   if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	        return Environment.getExternalStorageDirectory().getAbsolutePath();
	   else {
	        if (context == null)
	        	return "";
	        File file = context.getFilesDir();
	        if (file != null)
	        	return file.toString();
	        else
	        	return "";
	   }
	}
	public static WifiInfo getCurrentWifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A missing WifiManager or connection yields a WifiInfo with its fields left at their
		// defaults; String.valueOf turns a null BSSID or SSID into the text "null".
		android.net.wifi.WifiInfo wi = wm == null?null:wm.getConnectionInfo();
		WifiInfo curWifiInfo = new WifiInfo();
		if(wi != null){
			curWifiInfo.BSSID = String.valueOf(wi.getBSSID());
			curWifiInfo.SSID = String.valueOf(wi.getSSID());
		}
		return curWifiInfo;
	}
	
	public static WifiInfo[] getAvailableWifiInfo(Context context){
		List<WifiInfo> list = new ArrayList<WifiInfo>();

		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		StringBuilder sb = new StringBuilder();
		List<ScanResult> WifiList = wm.getScanResults();
		// Each scan result becomes a fresh WifiInfo, kept in scan order.
		for (ScanResult sr : WifiList) {
			WifiInfo wi = new WifiInfo();
			wi.SSID = sr.SSID;
			wi.BSSID = sr.BSSID;
			list.add(wi);
		}

		return list.toArray(new WifiInfo[list.size()]);
	}
}
