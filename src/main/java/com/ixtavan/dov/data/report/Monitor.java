/*
 * Keeps a map per fid string from message text to data, each seeded with its own "fid" entry.
 */
package com.ixtavan.dov.data.report;

import android.util.Log;

import java.util.HashMap;

public class Monitor {
	private HashMap<String, HashMap<String, String>> mReportInfo;
	
	public Monitor() {
		mReportInfo = new HashMap<String, HashMap<String, String>>();
	}
	
	/**
	 * Ignores null data or message and negative fids; a non-numeric fid throws
	 * NumberFormatException from parseInt.
	 */
	public void setValue(String fid, String data, String message) {
		if (data == null || message == null || Integer.parseInt(fid) < 0) {
			Log.d("monitor", "go this");
			return;
		}
		
		HashMap<String, String> subMap;
		
		if (!mReportInfo.containsKey(fid)) {
			subMap = new HashMap<String, String>();
			subMap.put("fid", fid);
			
			mReportInfo.put(fid, subMap);
		} else {
			subMap = mReportInfo.get(fid);
		}
		
		subMap.put(message, data);
	}
	
	/**
	 * Returns the stored map itself, or null when the fid has none.
	 */
	public HashMap<String, String> getReportInfo(String fid) {
		if (mReportInfo.containsKey(fid)) {
			return mReportInfo.get(fid);
		}
		return null;
	}
	
	public void removeMap(String fid) {
		mReportInfo.remove(fid);
	}
	
	public boolean isEmpty() {
		return mReportInfo.isEmpty();
	}
}
