/*
 * Stores download tasks as rows of one SQLite table keyed by task_key. getInstance lazily builds a
 * single helper for the current SDK user's database; replace writes a task's fields as one row,
 * overwriting any row with the same key, and getState reads back the state column for a key. The
 * two data methods are synchronized on the instance.
 */
package com.zenberix.downloader.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenberix.BJVideoPlayerSDK;
import com.zenberix.downloader.DownloadClient;
import com.zenberix.downloader.download.DownloadManager;

/**
 * The current user's download records, in the database BJVideoPlayerSDK names for that user.
 */
public class DownloadDBManager extends SQLiteOpenHelper {
    private static final String TABLE = "video_download";

    public static DownloadDBManager INSTANCE;

    /**
     * The database name is read from the SDK only when the helper is first created; every later
     * call returns that same helper, whatever the current user is by then.
     */
    public static synchronized DownloadDBManager getInstance() {
        if (INSTANCE == null) {
            Context context = DownloadClient.getContext();
            INSTANCE = new DownloadDBManager(context, BJVideoPlayerSDK.getInstance().getCurUserDBName());
        }
        return INSTANCE;
    }

    private DownloadDBManager(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making task_key the primary key is what lets replace overwrite a task's earlier row
        // instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (task_key TEXT PRIMARY KEY, file_name TEXT, url TEXT, "
                + "file_path TEXT, video_id INTEGER, definition INTEGER, encrypt_type INTEGER, "
                + "token TEXT, extra_info TEXT, state INTEGER, total_size INTEGER, current_size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void replace(DownloadManager.Task task) {
        ContentValues values = new ContentValues();
        values.put("task_key", task.key);
        values.put("file_name", task.fileName);
        values.put("url", task.url);
        values.put("file_path", task.filePath);
        values.put("video_id", task.videoId);
        values.put("definition", task.definition);
        values.put("encrypt_type", task.encryptType);
        values.put("token", task.token);
        values.put("extra_info", task.extraInfo);
        values.put("state", task.state);
        values.put("total_size", task.totalSize);
        values.put("current_size", task.currentSize);
        getWritableDatabase().replace(TABLE, null, values);
    }

    /**
     * The recorded state of a task, or -1 when there is no record of it.
     */
    public synchronized int getState(String key) {
        // The cursor is closed on every path by try-with-resources, and the key is passed as a
        // bound selection argument.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"state"}, "task_key = ?",
                new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }
}
