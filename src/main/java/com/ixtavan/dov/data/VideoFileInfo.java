/*
 * Describes one video to load: a key, the list of source URLs and the load-type and blocking
 * fields that MediaData.preload and load overwrite before the native call. The create overloads
 * accept parsed VideoUrlInfo objects or raw URL strings, one or many, and when no key is given
 * derive it from the first URL through getVideoKey.
 */
package com.ixtavan.dov.data;

import java.util.ArrayList;
import java.util.List;

public class VideoFileInfo {
	public String mVideoKey;
	public String mFormat;
	public List<VideoUrlInfo> mUrlInfos;
	public int mLoadType;
	public int mBlockFlag;
	
	/**
	 * A null array leaves mUrlInfos null rather than empty; mLoadType 1 matches what
	 * MediaData.load sets.
	 */
	private VideoFileInfo(String videoKey, VideoUrlInfo[] uriList) {
		mVideoKey = videoKey;
		mFormat = null;
		mLoadType = 1;
		mBlockFlag = 1;
		if (uriList != null) {
			mUrlInfos = new ArrayList<VideoUrlInfo>();
			for (VideoUrlInfo it : uriList) {
				mUrlInfos.add(it);
			}
		}
	}
	
	private VideoFileInfo(String videoKey, VideoUrlInfo uri) {
		mVideoKey = videoKey;
		mFormat = null;
		mLoadType = 1;
		mBlockFlag = 1;
		if (uri != null) {
			mUrlInfos = new ArrayList<VideoUrlInfo>();
			mUrlInfos.add(uri);
		}
	}
	
	public static VideoFileInfo create(String videoKey, VideoUrlInfo[] uriList) {
		return new VideoFileInfo(videoKey, uriList);
	}
	
	/**
	 * Needs a non-empty array; the key comes from element 0 only.
	 */
	public static VideoFileInfo create(VideoUrlInfo[] uriList) {
		String videoKey = uriList[0].getVideoKey();
		return new VideoFileInfo(videoKey, uriList);
	}
	
	public static VideoFileInfo create(String videoKey, VideoUrlInfo uri) {
		return new VideoFileInfo(videoKey, uri);
	}
	
	public static VideoFileInfo create(VideoUrlInfo uri) {
		String videoKey = uri.getVideoKey();
		return new VideoFileInfo(videoKey, uri);
	}
	
	public static VideoFileInfo create(String videoKey, String[] urlList) {
		VideoUrlInfo[] uriList = new VideoUrlInfo[urlList.length];
		int i = 0;
		for (String it : urlList) {
			uriList[i++] = VideoUrlInfo.create(it);
		}
		return new VideoFileInfo(videoKey, uriList);
	}
	
	public static VideoFileInfo create(String[] urlList) {
		VideoUrlInfo[] uriList = new VideoUrlInfo[urlList.length];
		int i = 0;
		for (String it : urlList) {
			uriList[i++] = VideoUrlInfo.create(it);
		}
		String videoKey = uriList[0].getVideoKey();
		return new VideoFileInfo(videoKey, uriList);
	}
	
	public static VideoFileInfo create(String videoKey, String url) {
		return new VideoFileInfo(videoKey, VideoUrlInfo.create(url));
	}
	
	public static VideoFileInfo create(String url) {
		VideoUrlInfo uri = VideoUrlInfo.create(url);
		String videoKey = uri.getVideoKey();
		return new VideoFileInfo(videoKey, uri);
	}
	
	public void add() {
		
	}
}
