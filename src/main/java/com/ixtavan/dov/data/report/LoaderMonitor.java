/*
 * Groups the load, network and DNS logs kept for one fid, and renders or maps only the logs that
 * have received data.
 */
package com.ixtavan.dov.data.report;

import java.util.HashMap;

public class LoaderMonitor {
	public int mFid;
	public LoadLog mLoadLog;
	public NetworkLog mNetworkLog;
	public DNSLog mDNSLog;
	
	public LoaderMonitor(int fid) {
		mFid = fid;
		mLoadLog = new LoadLog();
		mNetworkLog = new NetworkLog();
		mDNSLog = new DNSLog();
	}
	
	/**
	 * Labels and joins the non-empty logs; null, not an empty string, when all three are empty.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(1024 * 4);
		boolean isEmpty = true;
		if (!mLoadLog.mEmpty) {
			sb.append("load log:");
			sb.append(mLoadLog.toString());
			isEmpty = false;
		}
		
		if (!mNetworkLog.mEmpty) {
			sb.append("net log:");
			sb.append(mNetworkLog.toString());
			isEmpty = false;
		}
		
		if (!mDNSLog.mEmpty) {
			sb.append("dns log:");
			sb.append(mDNSLog.toString());
			isEmpty = false;
		}
		
		return isEmpty ? null : sb.toString();
	}
	
	/**
	 * Null when the load log is empty; the network and DNS getters follow the same rule.
	 */
	public HashMap<String, String> getLoadLog() {
		if (!mLoadLog.mEmpty) {
			return mLoadLog.getMap();
		} else {
			return null;
		}
	}
	
	public HashMap<String, String> getNetworkLog() {
		if (!mNetworkLog.mEmpty) {
			return mNetworkLog.getMap();
		} else {
			return null;
		}
	}

	public HashMap<String, String> getDNSLog() {
		if (!mDNSLog.mEmpty) {
			return mDNSLog.getMap();
		} else {
			return null;
		}
	}
	
	/**
	 * Resets all three logs to empty but keeps mFid.
	 */
	public void clear() {
		mLoadLog.clear();
		mNetworkLog.clear();
		mDNSLog.clear();
	}
}
