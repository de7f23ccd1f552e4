/*
 * Holds one network request record as strings, with mEmpty marking whether any field was written.
 * ReportMonitor fills the package-visible fields and calls exist; LoaderMonitor outputs the log
 * only while mEmpty is false.
 */
package com.ixtavan.dov.data.report;

import java.util.HashMap;

public class NetworkLog {
	String mOpenStartTime;
	String mOpenEndTime;
	
	String mRequest;
	String mHeader;
	String mError;
	
	String mCode;
	String mUrl;
	
	boolean mEmpty;
	
	public NetworkLog() {
		mOpenStartTime = "";
		mOpenEndTime = "";
		mRequest = "";
		mHeader = "";
		mError = "";
		mCode = "";
		mUrl = "";
		mEmpty = true;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder(1024*2);
		sb.append("[ ").append("{openst:").append(mOpenStartTime).append("}\n")
		  .append(",{openet:").append(mOpenEndTime).append("}\n")
		  .append(",{request:").append(mRequest).append("}\n")
		  .append(",{header:").append(mHeader).append("}\n")
		  .append(",{error:").append(mError).append("}\n")
		  .append(",{code:").append(mCode).append("}\n")
		  .append(",{url:").append(mUrl).append("}\n")
		  .append(" ]");
		return sb.toString();
	}
	
	/**
	 * Returns a new map on each call, holding all seven fields even when some are still empty
	 * strings.
	 */
	public HashMap<String, String> getMap() {
		HashMap<String, String> logMap = new HashMap<String, String>();
		logMap.put("openst", mOpenStartTime);
		logMap.put("openet", mOpenEndTime);
		logMap.put("request", mRequest);
		logMap.put("header", mHeader);
		logMap.put("error", mError);
		logMap.put("code", mCode);
		logMap.put("url", mUrl);
		
		return logMap;
	}

	/**
	 * Restores the constructed state, so the log counts as absent until the next exist call.
	 */
	public void clear() {
		mOpenStartTime = "";
		mOpenEndTime = "";
		mRequest = "";
		mHeader = "";
		mError = "";
		mCode = "";
		mUrl = "";
		mEmpty = true;
	}
	
	public void exist() {
		if (mEmpty) {
			mEmpty = false;
		}
	}
}
