/*
 * Holds the fields of one DNS lookup as strings plus an mEmpty flag. ReportMonitor writes the
 * package-visible fields directly and calls exist, which marks the log as holding data;
 * LoaderMonitor reports or maps it only when mEmpty is false, and clear restores the all-empty
 * state.
 */
package com.ixtavan.dov.data.report;

import java.util.HashMap;

public class DNSLog {
	String mStartTime;
	String mEndTime;
	String mParser;
	String mFrom;
	String mInfo;
	String mHost;
	String[] mIpList;
	
	boolean mEmpty;
	
	public DNSLog() {
		mStartTime = "";
		mEndTime = "";
		mParser = "";
		mFrom = "";
		mInfo = "";
		mHost = "";
		mIpList = null;
		mEmpty = true;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("[ ").append("{st:").append(mStartTime).append("}\n")
		  .append(",{et:").append(mEndTime).append("}\n")
		  .append(",{parser:").append(mParser).append("}\n")
		  .append(",{from:").append(mFrom).append("}\n")
		  .append(",{info:").append(mInfo).append("}\n")
		  .append(",{host:").append(mHost).append("}\n")
		  .append(",{iplist:").append(ipListToStr()).append("}\n")
		  .append(" ]");
		return sb.toString();
	}
	
	/**
	 * Returns a new map on each call, so edits to it leave this log unchanged.
	 */
	public HashMap<String, String> getMap() {
		HashMap<String, String> logMap = new HashMap<String, String>();
		logMap.put("st", mStartTime);
		logMap.put("et", mEndTime);
		logMap.put("parser", mParser);
		logMap.put("from", mFrom);
		logMap.put("info", mInfo);
		logMap.put("host", mHost);
		logMap.put("iplist", ipListToStr());
		
		return logMap;
	}
	
	public void clear() {
		mStartTime = "";
		mEndTime = "";
		mParser = "";
		mFrom = "";
		mInfo = "";
		mHost = "";
		mIpList = null;
		mEmpty = true;
	}
	
	/**
	 * Joins entries with no separator, so {"a","b"} gives "ab"; null gives an empty string.
	 */
	private String ipListToStr() {
		StringBuffer sb = new StringBuffer();
		if (mIpList == null) {
			return sb.toString();
		}
		for(String ip : mIpList) {
			sb.append(ip);
		}
		return sb.toString();
	}
	
	public void exist() {
		if (mEmpty) {
			mEmpty = false;
		}
	}
}
