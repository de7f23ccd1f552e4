/*
 * Holds one load record as package-visible fields plus an mEmpty flag. ReportMonitor fills fields
 * and calls exist to clear the flag; LoaderMonitor includes the log in its output only when mEmpty
 * is false.
 */
package com.ixtavan.dov.data.report;

import java.util.HashMap;

public class LoadLog {
	String mVideoKey;
	String mProtocol;
	String mFormat;
	
	String mFileSize;
	
	int mSeekCount;
	int mSeekOutCount;
	
	String mInfo;
	
	boolean mEmpty;
	
	public LoadLog() {
		mVideoKey = "";
		mProtocol = "";
		mFormat = "";
		mFileSize = "";
		mSeekCount = 0;
		mSeekOutCount = 0;
		mInfo = "";
		mEmpty = true;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("[ ").append("{videokey:").append(mVideoKey).append("}\n")
		  .append(",{protocol:").append(mProtocol).append("}\n")
		  .append(",{format:").append(mFormat).append("}\n")
		  .append(",{seekCount:").append(mSeekCount).append("}\n")
		  .append(",{seekoutcount:").append(mSeekOutCount).append("}\n")
		  .append(",{info:").append(mInfo).append("}\n")
		  .append(" ]");
		return sb.toString();
	}
	
	/**
	 * Seek counts are stored as ints and turned into decimal strings here; a new map is returned
	 * on each call.
	 */
	public HashMap<String, String> getMap() {
		HashMap<String, String> logMap = new HashMap<String, String>();
		logMap.put("videokey", mVideoKey);
		logMap.put("protocol", mProtocol);
		logMap.put("format", mFormat);
		logMap.put("seekcount", String.valueOf(mSeekCount));
		logMap.put("seekoutcount", String.valueOf(mSeekOutCount));
		logMap.put("info", mInfo);
		
		return logMap;
	}

	/**
	 * Puts every field back to its constructed value, so LoaderMonitor treats the log as absent
	 * again.
	 */
	public void clear() {
		mVideoKey = "";
		mProtocol = "";
		mFormat = "";
		mFileSize = "";
		mSeekCount = 0;
		mSeekOutCount = 0;
		mInfo = "";
		mEmpty = true;
	}
	
	public void exist() {
		if (mEmpty) {
			mEmpty = false;
		}
	}
}
