package com.ixtavan.dov.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoUrlInfo {
	public String mProtocol;	//lowercased scheme including "://"
	public String mPath;		//from root dir '/'
	public String mHost;
	public String mCdn;
	public List<String> mIps;

	private VideoUrlInfo(String protocol, String host, String[] ips, String path) {
		mProtocol = protocol;
		mPath = path;
		mHost = host;
		mCdn = null;
		if (ips != null) {
			mIps = new ArrayList<String>();
			for (String ip : ips) {
				mIps.add(ip);
			}
		}
	}
	
	public static VideoUrlInfo create(String url) {
		int index = url.indexOf("://") + 3;
		String head = url.substring(0, index).toLowerCase(Locale.ENGLISH);
		url = url.substring(index);
		index = url.indexOf("/");
		String host = url.substring(0, index);
		url = url.substring(index);
		return new VideoUrlInfo(head, host, null, url);
	}
	
	public static VideoUrlInfo create(String protocol, String host, String[] ips, String path) {
		return new VideoUrlInfo(protocol, host, ips, path);
	}
	
	/**
	 * Key is the last path segment up to "_f.wz1", or failing that ".flv". "/d/abc.flv" gives
	 * "abc". With neither marker the key is the whole last segment: "/d/abc.mp4" gives "abc.mp4".
	 */
	public String getVideoKey() {
		int start = mPath.lastIndexOf("/");
		int end = mPath.indexOf("_f.wz1");
		if (end == -1) {
			end = mPath.indexOf(".flv");
		}
		if (end == -1) {
			end = mPath.length();
		}
		return mPath.substring(start + 1, end);
	}
}
