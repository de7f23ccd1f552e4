/*
 * Stores content fetched from URLs in a size-bounded DiskLruCache and reads it back, with one
 * value per key. getInstance builds one shared instance, which opens the cache in the configured
 * directory. put then starts a background thread that streams the URL body through download into a
 * new entry, commits the entry only when the copy finished, and flushes the journal. get and
 * getLength read that same value index 0 through snapshots. delete and close end the cache, so the
 * next getInstance opens a fresh one. Listener callbacks fire on the download thread, not on the
 * caller's thread.
 */
package com.valravia.plugins.download.disk;

import android.content.Context;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * describe：硬盘缓存
 */
public class DiskCache {

    /**
     * One instance per process. While it exists and its cache is open, the context and config
     * passed to later getInstance calls are ignored. A cache that could not be opened is not
     * handed out: getInstance returns null, and the next call tries again.
     */
    private static DiskCache diskCache;
    /**
     * When the constructor receives no config, this falls back to a default DiskCacheConfig, which
     * supplies the directory, the version and the size.
     */
    private DiskCacheConfig diskCacheConfig;
    private DiskLruCache diskLruCache;
    private Context context;
    /**
     * Only one listener is held. Because the instance is shared, a later listener call replaces
     * the listener set by any earlier caller.
     */
    private OnDiskListener onDiskListener;


    /**
     * The outer test skips the lock on later calls. The inner test stops two threads that
     * both saw null, an unopened or a closed cache from each building a cache.
     */
    public static DiskCache getInstance(Context context, DiskCacheConfig config) {
        if (needsInstance()) {
            synchronized (DiskCache.class) {
                if (needsInstance())
                    diskCache = new DiskCache(context, config);
            }
        }
        return diskCache.diskLruCache != null ? diskCache : null;
    }

    private static boolean needsInstance() {
        return diskCache == null
                || diskCache.diskLruCache == null || diskCache.diskLruCache.isClosed();
    }

    private DiskCache(Context context, DiskCacheConfig config) {
        this.context = context;
        this.diskCacheConfig = config;
        if (diskCacheConfig == null) {
            diskCacheConfig = new DiskCacheConfig();
        }

        if (diskLruCache == null) {
            try {
                File cacheDir = new File(diskCacheConfig.getPath());

                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // Value count 1 gives each key a single file at index 0, the index put, get and
                // getLength use. The size is taken as megabytes, so a max size of 100 becomes 100
                // * 1024 * 1024 = 104,857,600 bytes. DiskLruCache discards existing entries when
                // the app version differs from the one in its journal.
                diskLruCache = DiskLruCache.open(cacheDir, diskCacheConfig.getAppVersion(), 1,
                        diskCacheConfig.getMaxSize() * 1024 * 1024);
            } catch (IOException e) {
                // On failure diskLruCache stays null, which is the state getInstance and
                // needsInstance check for.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns this, so the call can be chained right after getInstance.
     */
    public DiskCache listener(OnDiskListener onDiskListener) {
        this.onDiskListener = onDiskListener;
        return this;
    }

    /**
     * Returns the output stream of value 0 for a new edit of fileName, or null when opening it
     * throws IOException.
     */
    private OutputStream getStream(String fileName) {
        OutputStream outputStream = null;
        try {
            outputStream = diskLruCache.edit(fileName).newOutputStream(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputStream;
    }

    /**
     * Returns at once. An empty url or key is dropped without any callback. The key goes to
     * DiskLruCache unchanged, so it must fit that library's key rules.
     */
    public void put(final String url, final String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // DiskLruCache returns null while another edit of the same key is open. In
                    // that case nothing is downloaded and no callback fires.
                    DiskLruCache.Editor editor = diskLruCache.edit(key);
                    if (editor != null) {
                        OutputStream outputStream = editor.newOutputStream(0);
                        if (outputStream != null) {
                            // Committing only after a complete copy, and aborting otherwise, keeps
                            // readers from ever seeing a partial entry.
                            if (download(url, outputStream)) {
                                editor.commit();
                                if (onDiskListener != null) {
                                    onDiskListener.onSuccess();
                                }
                            } else
                                editor.abort();
                        }
                    }
                    // Writes the journal to disk. This runs even when no editor was obtained.
                    flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    /**
     * Returns null for an empty key, a missing entry or an I/O error. The snapshot is left open,
     * so the caller must close the returned stream.
     */
    public InputStream get(String key) {

        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                return snapshot.getInputStream(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns 0 for an empty key, a missing entry or an error, so a result of 0 alone does not
     * show that an entry exists. The snapshot is closed in finally because only its length is
     * needed.
     */
    public long getLength(String key) {
        if (TextUtils.isEmpty(key))
            return 0;
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                try {
                    return snapshot.getLength(0);
                } finally {
                    snapshot.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Copies the response byte by byte through 8192-byte buffers on both sides. Closing out in
     * finally flushes the last buffered bytes into the entry stream before put decides to commit.
     */
    private boolean download(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            out = new BufferedOutputStream(outputStream, 8192);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
            // Runs on the download thread. The message passed on may be null.
            if (onDiskListener != null) {
                onDiskListener.onFailed(e.getMessage());
            }
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void delete() {
        try {
            diskLruCache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void flush() {

        try {
            diskLruCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            diskLruCache.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isClosed() {
        return diskLruCache.isClosed();
    }

}
