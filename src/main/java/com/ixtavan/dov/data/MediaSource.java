/*
 * Adapts a native stream to Android's MediaDataSource: the constructor opens a stream for fid from
 * the given native handle, readAt seeks and reads through that stream, and close releases it.
 */
package com.ixtavan.dov.data;

import android.media.MediaDataSource;

import java.io.IOException;

public class MediaSource extends MediaDataSource {
	private static final String TAG = "mediasource"; 
	
	static {
		System.loadLibrary("datasource");
	}

	private long mNativeObject = 0;
	
	MediaSource(long object, int fid) {
		mNativeObject = _open(object ,fid);
	}
	
	long getNativeObject() {
		return mNativeObject;
	}
	
	@Override
	public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
		long result = _seek(mNativeObject, position);
		if (result >= 0) {
			result = _read(mNativeObject, buffer, offset, size);
		}
		return (int)result;
	}
	
	@Override
	public long getSize() throws IOException {
		return _getSize(mNativeObject);
	}

	@Override
	public void close() throws IOException {
		_close(mNativeObject);
		mNativeObject = 0;
	}

	private static native long _open(long object, int fid);
	private static native void _close(long object);
	private static native int _read(long object, byte[] buffer, int offset, int size);
	private static native long _getSize(long object);
	private static native long _seek(long object, long position);
}
