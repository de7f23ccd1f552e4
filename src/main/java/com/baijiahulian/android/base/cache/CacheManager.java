/*
 * Stores any model as JSON in a UTF-8 file named by its key, with the shared Gson reading it back.
 * The file sits under a root folder in the app's files directory plus a sub folder chosen with
 * setCacheDir. initialize must run first; before that every put, get or remove throws
 * IllegalStateException. Read, write and remove are synchronized on the single instance, so they
 * do not interleave.
 */
package com.baijiahulian.android.base.cache;

import android.content.Context;
import android.util.Log;

import com.baijiahulian.android.base.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Keeps models as JSON files, one per key, in a directory of the app's files. The global
 * instance and each user's instance use their own directory (setCacheDir).
 */
public class CacheManager {
    private static final String TAG = CacheManager.class.getSimpleName();
    private static final String ROOT_DIR = "bj_cache";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile CacheManager sInstance;

    private File mRootDir;
    private String mCacheDir = "";

    public static CacheManager getInstance() {
        if (sInstance == null) {
            synchronized (CacheManager.class) {
                if (sInstance == null) {
                    sInstance = new CacheManager();
                }
            }
        }
        return sInstance;
    }

    public void initialize(Context context) {
        mRootDir = new File(context.getApplicationContext().getFilesDir(), ROOT_DIR);
    }

    public void setCacheDir(String cacheDir) {
        // null is stored as an empty string, so getFile never receives null.
        mCacheDir = cacheDir == null ? "" : cacheDir;
    }

    public synchronized void putModel(String key, Object model) {
        File file = getFile(key);
        // Creates the sub folder on the first write; getModel and remove need no folders because a
        // missing file reads as absent.
        file.getParentFile().mkdirs();
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(JsonUtils.gson.toJson(model));
        } catch (IOException e) {
            // Failures are only logged, so the caller cannot tell a failed put from a good one.
            Log.e(TAG, "put model " + key + " failed: " + e.getMessage());
        } finally {
            close(writer);
        }
    }

    public synchronized <T> T getModel(String key, Class<T> clazz) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            return JsonUtils.gson.fromJson(reader, clazz);
        } catch (Exception e) {
            Log.e(TAG, "get model " + key + " failed: " + e.getMessage());
            return null;
        } finally {
            close(reader);
        }
    }

    public synchronized void remove(String key) {
        getFile(key).delete();
    }

    private File getFile(String key) {
        if (mRootDir == null) {
            throw new IllegalStateException("CacheManager is not initialized");
        }
        return new File(new File(mRootDir, mCacheDir), key);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
