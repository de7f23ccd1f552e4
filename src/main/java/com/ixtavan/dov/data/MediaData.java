/*
 * Wraps a native data-source engine in a process-wide singleton. The first getInstance call loads
 * the "datasource" library, creates the native instance through init with a storage path and cache
 * size, and sets State from the result. preload, load and getPlayUrl then pass that native handle
 * to native code. report gathers key-6 calls per fid in a Monitor for the error listener, and
 * close releases the handle and clears the singleton.
 */
package com.ixtavan.dov.data;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.ixtavan.dov.data.listener.OnDemoteListener;
import com.ixtavan.dov.data.listener.OnReportErrorListener;
import com.ixtavan.dov.data.listener.OnReportLogListener;
import com.ixtavan.dov.data.report.Monitor;
import com.ixtavan.dov.data.report.ReportMonitor;

import java.io.IOException;
import java.util.HashMap;

public class MediaData {
	private static final String TAG = "datasource";
	
	private static MediaData INSTANCE = null;
    
	private static final LibLoader mLibLoader  = new LibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(libName);
        }
        @Override
        public void load(String libPath) throws UnsatisfiedLinkError, SecurityException {
            System.load(libPath);
        }
		@Override
		public String updateLibrary() throws IOException {
			//use default load
			return null;
		}
    };
    
    private static volatile boolean mIsLibLoaded = false;
    /**
     * Only a successful load sets mIsLibLoaded; any Throwable is printed and swallowed, so
     * construction goes on and a later attempt can retry.
     */
    private static void loadLibrariesOnce(LibLoader libLoader) {
        synchronized (MediaData.class) {
            if (!mIsLibLoaded) {
                if (libLoader == null) {
                    libLoader = mLibLoader;
                }

                try {
                    String libPath = null;
                    libPath = libLoader.updateLibrary();
                    if (libPath != null)
                        libLoader.load(libPath);
                    else
                        libLoader.loadLibrary("datasource");
                    mIsLibLoaded = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
   
    
    /**
     * Native handle; 0 means none exists: before init, after init failed, or after close.
     */
    private long mNativeObject = 0;
    private State mState;
    
    private OnReportErrorListener mReportErrorListener;
    private OnReportLogListener mReportLogListener;
    
    private Monitor mMonitor;
    private ReportMonitor mReportMonitor;
    
    public enum State {
    	DATA_SOURCE_INIT,
    	DATA_SOURCE_AVAIL,
    	DATA_SOURCE_UNAVAIL;
    }
    
    public static synchronized MediaData getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MediaData();
            INSTANCE.setUp();
        }
        return INSTANCE;
    }
    
    /**
     * The path and size apply only when this call creates the instance; otherwise the existing
     * object is returned unchanged.
     */
    public static synchronized MediaData getInstance(String path, int size) {
        if (INSTANCE == null) {
            INSTANCE = new MediaData();
            INSTANCE.setUp(path, size);
        }
        return INSTANCE;
    }
    
    private HashMap<String, OnDemoteListener> mDemoteListeners;
    
    private MediaData() {
    	loadLibrariesOnce(mLibLoader);
    	mState = State.DATA_SOURCE_INIT;
    	mMonitor = new Monitor();
    	mReportMonitor = new ReportMonitor();
    	mDemoteListeners = new HashMap<String, OnDemoteListener>();
    }
    
    /**
     * Uses the external storage root and the size from getFreeSpace, and returns 0 whatever init
     * returned; the outcome shows only in mState.
     */
    private int setUp() {
    	int freesize = getFreeSpace();
    	String path = getStoragePath();
    	setUp(path, freesize);
    	return 0;
    }
    
    private int setUp(String path, int size) {
    	int result = init(path, size);
    	mState = result < 0 ? State.DATA_SOURCE_UNAVAIL : State.DATA_SOURCE_AVAIL;
    	return result; 
    }
    
    /**
     * Any non-zero native handle counts as success. Zero returns -1.
     */
    public int init(String path, int size) {
    	mNativeObject = _init(path, size);
    	return mNativeObject != 0 ? 0 : -1;
    }
    
    /**
     * Overwrites the caller's info to load type 0, blocking flag 1; load uses type 1.
     */
    public int preload(VideoFileInfo info) {
    	Log.d(TAG, "preload start");
    	info.mLoadType = 0;
    	info.mBlockFlag = 1;
    	return _load(mNativeObject, info);
    }
    
    public int load(VideoFileInfo info) {
    	Log.d(TAG, "load start");
    	info.mLoadType = 1;
    	info.mBlockFlag = 1;
    	return _load(mNativeObject, info);
    }
    
    /**
     * Returns null when there is no native handle or when fid is 0 or negative.
     */
    public String getPlayUrl(int fid) {
    	if (mNativeObject == 0) {
    		return null;
    	}
    	
    	return fid > 0 ? _getPlayUrl(mNativeObject, fid) : null;
    }
    
    public void close() {
    	Log.d(TAG, "close start");
    	// Zeroed before _close so getPlayUrl returns null from here on.
    	long object = mNativeObject;
    	mNativeObject = 0;
    	_close(object);
    	
    	// Only the Monitor entry stored under fid "0" is sent; if none exists, getReportInfo
    	// yields null and the listener receives null.
    	if (mReportErrorListener != null) {
    		if (!mMonitor.isEmpty()) {
    			mReportErrorListener.onReportError(mMonitor.getReportInfo(String.valueOf(0)));
    		}
    	}

    	resetListeners();
        INSTANCE = null;
    }
    
    /**
     * A null listener is only logged; the current one stays until resetListeners.
     */
    public void setOnReportErrorListener(OnReportErrorListener listener) {
    	if (listener != null) {
    		mReportErrorListener = listener;
    	} else {
    		Log.d(TAG, "set null OnReportErrorListener");
    	}
    }
    
    public void setOnReportLogListener(OnReportLogListener listener) {
    	if (listener != null) {
    		mReportLogListener = listener;
    	} else {
    		Log.d(TAG, "set null OnReportLogListener");
    	}
    }
    
    /**
     * Keyed by fid as a string; a new listener for the same fid replaces the old one.
     */
    public void setOnDemoteListener(int fid, OnDemoteListener listener) {
    	if (listener != null) {
    		mDemoteListeners.put(String.valueOf(fid), listener);
    	} else {
    		Log.d(TAG, "set null OnDemoteListener");
    	}
    }
    
    public void removeOnDemoteListener(int fid) {
    	mDemoteListeners.remove(String.valueOf(fid));
    }
    
    public void resetListeners() {
    	mReportErrorListener = null;
    	mDemoteListeners.clear();
    }
    
    public State getState() {
    	return mState;
    }

	public static int reportInvoke(int fid, int key, int value, String info) {
		Log.d(TAG, "reportInvoke");
		Log.d(TAG, "fid: " + fid + ",info: " + key + ",message: " + ConstValue.report_message[value] + ",data: " + info);
		
		return 0;
	}
	
	/**
	 * Only key 6 is handled: info is stored in the fid's Monitor entry under the message for
	 * value. From value 13 up, with an error listener set, the entry is delivered and removed;
	 * report(5, 6, 13, "x") sends a map with "fid" = "5" and ConstValue.report_message[13] = "x".
	 * A negative fid stores nothing, so the listener then gets null.
	 */
	public int report(int fid, int key, int value, String info) {
		if (key == 6) {
			mMonitor.setValue(String.valueOf(fid), info, ConstValue.report_message[value]);
			
			if (mReportErrorListener != null && value >= 13) {
				mReportErrorListener.onReportError(mMonitor.getReportInfo(String.valueOf(fid)));
				mMonitor.removeMap(String.valueOf(fid));
			}
		}
		
		return 0;
	}
		
	/**
	 * Cache budget from free external storage: 600 MiB or more gives a 400 MiB cap, under 200 MiB
	 * gives 0, and in between 200 MiB is kept free, so 500 MiB available gives 300 MiB.
	 */
	private int getFreeSpace() {
		String path = Environment.getExternalStorageDirectory().getPath();
		StatFs fs = new StatFs(path);
		long blockSize = fs.getBlockSize();
		long totalSize = fs.getBlockCount();
		
		long availableSze = fs.getAvailableBlocks() * blockSize;
		
		Log.d(TAG, "totalSize:" + totalSize * blockSize + ",availableSze:" + availableSze);
		
		if (availableSze >= 600 * 1024 * 1024) {
			return 400 * 1024 * 1024;
		} else if (availableSze < 200 * 1024 * 1024) {
			return 0;
		} else {
			return (int)availableSze - 200 * 1024 * 1024;
		}
	}
	
	private String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	private static native long _init(String path, int size);
	private static native int _load(long object, VideoFileInfo info);
	private static native void _close(long object);
	private static native String _getPlayUrl(long object, int fid);
}
