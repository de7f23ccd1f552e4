/*
 * Java front end for a native settings store, kept as a process-wide singleton. On the first call,
 * each getInstance overload creates the native object for a storage directory. It then loads
 * settings from a file or downloads JSON from a URL on a worker thread. Later calls return the
 * existing instance and ignore their arguments. Reads and writes go through the native handle.
 * close frees the handle and clears the singleton, so the next getInstance builds a new one.
 */
package com.ixtavan.dov.settings;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SettingModel
{
    /**
     * Shared by every getInstance overload; it is null until the first successful call and becomes
     * null again after close.
     */
    private static SettingModel INSTANCE;
    private static final String TAG = "settingmodel";
    /**
     * Handle returned by the native side. 0 means there is no native object or it has been closed,
     * and run checks for this before passing downloaded data on.
     */
    private static long mNativeObject = 0;
    private String mUrl;

    static {
        // This runs when the class is initialized, so the native library must be loadable before
        // any method here is used.
        System.loadLibrary("settingmodel");
    }

    public static SettingModel getInstance(String path) {
        if (INSTANCE == null) {
            // A null path leaves INSTANCE null, so this overload returns null and the next call
            // tries again.
            if (path != null) {
                INSTANCE = new SettingModel(path);
            }
            if (INSTANCE != null) {
                // In this overload the same path serves as both the storage root and the file the
                // settings are loaded from.
                INSTANCE.loadFromFile(path);
            }
        }
        return INSTANCE;
    }

    public static SettingModel getInstance(Context context, String url) throws IOException, InterruptedException {
        if (INSTANCE == null) {
            // Without an explicit path, the app's private files directory becomes the storage
            // root.
            File file = context.getFilesDir();
            INSTANCE = new SettingModel(file.getAbsolutePath());
            if (INSTANCE != null) {
                INSTANCE.loadFromUrl(url);
            }
        }

        return INSTANCE;
    }

    public static SettingModel getInstance(Context context, String path, String url) throws IOException, InterruptedException {
        // A null or empty path is handed to the overload that uses the files directory.
        if (path == null || path.length() == 0) {
            return getInstance(context, url);
        }

        if (INSTANCE == null) {
            INSTANCE = new SettingModel(path);
            if (INSTANCE != null) {
                INSTANCE.loadFromUrl(url);
            }
        }

        return INSTANCE;
    }

    private SettingModel(String path) {
        mNativeObject = _getInstance(path);
    }

    private int resetStoragePath(String path) {
        return _resetStoragePath(mNativeObject, path);
    }

    private int loadFromFile(String file) {
        return _loadFromFile(mNativeObject, file);
    }

    private void run() {
        String jsonString = "";
        try {
            // mUrl is set by loadFromUrl before the thread running this method starts.
            URL url = new URL(mUrl);
            URLConnection conn = url.openConnection();
            try (InputStream is = conn.getInputStream()) {
            // getContentLength returns -1 when the server sends no length. In that case readAll
            // reads the whole stream up front, and the loop below is skipped because offset 0 is
            // not below -1. With a known length such as 1000, the loop keeps reading until 1000
            // bytes have arrived or the stream ends.
            int len = conn.getContentLength();
            byte[] data = len >= 0 ? new byte[len] : readAll(is);
            int offset = 0;

            while (offset < len) {
                int read = is.read(data, offset, len - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            jsonString = new String(data, "UTF-8");
            System.out.println(jsonString);
            is.close();
            }

            // If close ran while the download was still in progress, the handle is already 0 and
            // the downloaded data is discarded.
            if (mNativeObject != 0) {
                // An empty body is never pushed to the native store.
                if (jsonString.length() != 0) {
                    _updateSettingData(this.mNativeObject, jsonString);
                }
            }
            else {
                System.out.println("loadfromurl timeout");
            }
        }
        catch (MalformedURLException el) {
            el.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // downloads the settings on a worker thread, waiting at most 1.5 seconds
    private int loadFromUrl(String url) throws IOException, InterruptedException {
        mUrl = url;
        Thread thread = new Thread(() -> run());
        thread.start();
        // join gives up after 1500 ms. The download thread keeps running and may still update the
        // settings after this method has returned.
        thread.join(1500);

        // The result is 0 whether or not the download finished or succeeded.
        return 0;

    }

    public int regIntVal(String key, int default_value) {
        return _regIntVal(mNativeObject, key, default_value);
    }

    public int regStrVal(String key, String default_value) {
        return _regStrVal(mNativeObject, key, default_value);
    }


    public int setValue(String key, int value) {
        return _setValue(mNativeObject, key, value);
    }

    // a native result of -1 is reported as 0
    public int getValue(String key) {
        int ret = _getValue(mNativeObject, key);
        if (-1 == ret) {
            ret = 0;
        }
        return ret;
    }


    public void close() {
        // The handle is cleared before the native close, so a download still finishing in run sees
        // 0 and does not pass data to a freed object.
        long tmp = this.mNativeObject;
        this.mNativeObject = 0;
        _close(tmp);
        // Clearing the singleton lets the next getInstance create a fresh native object.
        INSTANCE = null;
    }

    /**
     * Every native entry point is static and takes the handle explicitly as its first argument.
     */
    private static native long _getInstance(String rootPath);
    private static native int  _resetStoragePath(long nativeObject, String storagepath);
    private static native int  _loadFromFile(long nativeObject, String file);
    private static native int  _updateSettingData(long nativeObject, String data);
    private static native int  _regIntVal(long nativeObject, String key, int value);
    private static native int  _regStrVal(long nativeObject, String key, String value);
    private static native int  _setValue(long nativeObject, String key, int value);
    private static native int  _getValue(long nativeObject, String key);
    private static native void _close(long nativeObject);
}
