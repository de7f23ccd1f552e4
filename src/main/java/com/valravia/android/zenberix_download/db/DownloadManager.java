/*
 * Stores download task state in a SQLite table keyed by tag, through one instance created lazily
 * from OkCore's context. Each write serializes the whole Progress into the data column through
 * Progress.buildUpdateContentValues, next to the tag, user, status, cache type and date columns
 * used for lookups. Each read selects only the data column and deserializes it back. All public
 * methods are synchronized on the instance, so calls from several threads run one at a time.
 */
package com.valravia.android.zenberix_download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_network.OkCore;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of download tasks (one row per tag, the Progress stored whole in its data column), in
 * the application's "okdlcore.db".
 */
public class DownloadManager {
    private static final String DB_NAME = "okdlcore.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_progress";

    private final SQLiteOpenHelper helper;

    private static class Holder {
        /**
         * The holder class is loaded on the first getInstance call, so the instance is built once
         * and only then, with OkCore's context as it is at that moment.
         */
        static final DownloadManager INSTANCE = new DownloadManager(OkCore.getInstance().getContext());
    }

    public static DownloadManager getInstance() {
        return Holder.INSTANCE;
    }

    private DownloadManager(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + "("
                        + Progress.TAG + " TEXT PRIMARY KEY, "
                        + Progress.USER_ID + " TEXT, "
                        + Progress.STATUS + " INTEGER, "
                        + Progress.CACHE_TYPE + " INTEGER, "
                        + Progress.DATE + " INTEGER, "
                        + Progress.DATA + " BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void insert(Progress progress) {
        // CONFLICT_REPLACE turns insert into an upsert: an existing row with the same tag is
        // removed and the new one is written.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null,
                Progress.buildUpdateContentValues(progress), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void update(ContentValues values, String tag) {
        // Only the columns present in values change; a tag with no row updates nothing.
        helper.getWritableDatabase().update(TABLE, values, Progress.TAG + "=?", new String[]{tag});
    }

    /**
     * Writes the given tasks back, replacing their rows.
     */
    public synchronized void replace(List<Progress> progressList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction covers the whole list, so either every row is written or, if an
        // exception is thrown, none is.
        db.beginTransaction();
        try {
            for (Progress progress : progressList) {
                db.insertWithOnConflict(TABLE, null, Progress.buildUpdateContentValues(progress),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void delete(String tag) {
        helper.getWritableDatabase().delete(TABLE, Progress.TAG + "=?", new String[]{tag});
    }

    public synchronized Progress get(String tag) {
        List<Progress> list = query(Progress.TAG + "=?", new String[]{tag});
        // Tag is the primary key, so at most one row matches. The result is null when no row
        // matches or its data cannot be read back.
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<Progress> getAll() {
        return query(null, null);
    }

    public synchronized List<Progress> getFinished() {
        return query(Progress.STATUS + "=?", new String[]{String.valueOf(Progress.FINISH)});
    }

    public synchronized List<Progress> getDownloading() {
        // Every status other than FINISH counts as downloading, including NONE, PAUSE and ERROR.
        return query(Progress.STATUS + "<>?", new String[]{String.valueOf(Progress.FINISH)});
    }

    private List<Progress> query(String selection, String[] args) {
        List<Progress> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(TABLE, new String[]{Progress.DATA}, selection, args,
                    null, null, null);
            while (cursor.moveToNext()) {
                Progress progress = Progress.fromBytes(cursor.getBlob(0));
                // Rows whose blob fails to deserialize are skipped, so the list can be shorter
                // than the number of matching rows.
                if (progress != null) {
                    list.add(progress);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
