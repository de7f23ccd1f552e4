/*
 * Routes numbered keys to fields of per-fid LoaderMonitor objects, creating one the first time a
 * fid appears. Keys 1 to 4 and 11 to 13 fill the load log, 6 to 9, 14, 18 and 19 the network log,
 * and 20 to 26 the DNS log; each write marks that log non-empty. The pop methods remove monitors
 * from the map as they return them.
 */
package com.ixtavan.dov.data.report;

import android.util.Log;

import java.util.HashMap;

public class ReportMonitor {
	private static final String TAG = "reportmonitor";
	
	private HashMap<Integer, LoaderMonitor> mLoaderMonitorMap;
	
	public ReportMonitor() {
		mLoaderMonitorMap = new HashMap<Integer, LoaderMonitor>();
	}
	
	/**
	 * A second write of the same key overwrites the earlier value. Unlisted keys such as 5 or 10
	 * are only logged, though the LoaderMonitor for fid is still created.
	 */
	public void setValue(int fid, int key, String data) {
		LoaderMonitor loaderMonitor;
		if (!mLoaderMonitorMap.containsKey(fid)) {
			loaderMonitor = new LoaderMonitor(fid);
			mLoaderMonitorMap.put(fid, loaderMonitor);
		}
		
		loaderMonitor = mLoaderMonitorMap.get(fid);

		switch (key) {
		case 1:
			loaderMonitor.mLoadLog.mVideoKey = data;
			loaderMonitor.mLoadLog.exist();
			break;
		case 2:
			loaderMonitor.mLoadLog.mProtocol = data;
			loaderMonitor.mLoadLog.exist();
			break;
		case 3:
			loaderMonitor.mLoadLog.mFormat = data;
			loaderMonitor.mLoadLog.exist();
			break;
		case 4:
			loaderMonitor.mLoadLog.mFileSize = data;
			loaderMonitor.mLoadLog.exist();
			break;
		case 6:
			loaderMonitor.mNetworkLog.mUrl = data;
			loaderMonitor.mNetworkLog.exist();
			break;
		case 7:
			loaderMonitor.mNetworkLog.mRequest = data;
			loaderMonitor.mNetworkLog.exist();
			break;
		case 8:
			loaderMonitor.mNetworkLog.mHeader = data;
			loaderMonitor.mNetworkLog.exist();
			break;
		case 9:
			loaderMonitor.mNetworkLog.mCode = data;
			loaderMonitor.mNetworkLog.exist();
			break;
		// Keys 11 and 12 parse data as a decimal int, so non-numeric or null data throws
		// NumberFormatException.
		case 11:
			loaderMonitor.mLoadLog.mSeekOutCount = Integer.parseInt(data);
			loaderMonitor.mLoadLog.exist();
			break;
		case 12:
			loaderMonitor.mLoadLog.mSeekCount = Integer.parseInt(data);
			loaderMonitor.mLoadLog.exist();
			break;
		case 13:
			loaderMonitor.mLoadLog.mInfo = data;
			loaderMonitor.mLoadLog.exist();
			break;
		case 14:
			loaderMonitor.mNetworkLog.mError = data;
			loaderMonitor.mNetworkLog.exist();
			break;
		case 18:
			loaderMonitor.mNetworkLog.mOpenStartTime = data;
			loaderMonitor.mNetworkLog.exist();
			break;
		case 19:
			loaderMonitor.mNetworkLog.mOpenEndTime = data;
			loaderMonitor.mNetworkLog.exist();
			break;
		case 20:
			loaderMonitor.mDNSLog.mStartTime = data;
			loaderMonitor.mDNSLog.exist();
			break;
		case 21:
			loaderMonitor.mDNSLog.mEndTime = data;
			loaderMonitor.mDNSLog.exist();
			break;
		case 22:
			loaderMonitor.mDNSLog.mParser = data;
			loaderMonitor.mDNSLog.exist();
			break;
		case 23:
			loaderMonitor.mDNSLog.mFrom = data;
			loaderMonitor.mDNSLog.exist();
			break;
		case 24:
			loaderMonitor.mDNSLog.mInfo = data;
			loaderMonitor.mDNSLog.exist();
			break;
		case 25:
			loaderMonitor.mDNSLog.mHost = data;
			loaderMonitor.mDNSLog.exist();
			break;
		// Splits on commas, so "a,b" gives two entries; null data throws NullPointerException.
		case 26:
			loaderMonitor.mDNSLog.mIpList = data.split(",");
			loaderMonitor.mDNSLog.exist();
			break;
		default:
			Log.d(TAG, "key:"+key+", value:"+data);
			break;
		}
	}
	
	/**
	 * Looks up without removing; null for an unknown fid.
	 */
	public LoaderMonitor getLoaderMonitor(int fid) {
		return mLoaderMonitorMap.get(fid);
	}
	
	/**
	 * Removes whichever fid the HashMap iterates first, so the order is unspecified; on an empty
	 * map next throws NoSuchElementException, so check isEmpty first.
	 */
	public LoaderMonitor popLoaderMonitor() {
		Integer fid = mLoaderMonitorMap.keySet().iterator().next();
		return mLoaderMonitorMap.remove(fid);
	}
	
	public LoaderMonitor popLoaderMonitor(int fid) {
		return mLoaderMonitorMap.remove(fid);
	}
	
	public boolean isEmpty() {
		return mLoaderMonitorMap.isEmpty();
	}
}
