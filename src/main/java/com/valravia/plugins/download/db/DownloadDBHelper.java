/*
 * Defines the SQLite database behind the download plugin. A fresh install runs onCreate and builds
 * two tables with the same column layout, download_task and downloading_task. An upgrade to
 * version 2 adds only downloading_task. Callers reach the tables through getWritableDatabase on
 * this helper.
 */
package com.valravia.plugins.download.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite 数据库操作类
 *
 */
public class DownloadDBHelper extends SQLiteOpenHelper {

    /**
     * Database Name
     */
    private static final String DB_NAME = "bj_download.db";

    /**
     * Database version
     */
    private static final int DB_VERSION = 2;

    public DownloadDBHelper(Application context) {
        // Version 2 makes onCreate run on a device with no database file, and onUpgrade run on a
        // device whose file was created at version 1.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_SQL_CREATE);
        db.execSQL(DB_SQL_DOWNLOAD_CREATE);
    }

    /**
     * Database create sql
     */

    private static final String DB_SQL_CREATE = "CREATE TABLE download_task(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "taskId TEXT, " +
            "totalSize LONG, " +
            "completeSize LONG, " +
            "state INTEGER , " +
            "message TEXT , " +
            "object TEXT , " +
            "cla BLOB , " +
            "path TEXT , " +
            "user TEXT , " +
            "title TEXT , " +
            "confusion BLOB )";

    /**
     * Same columns as download_task; under SQLite's affinity rules the LONG columns get NUMERIC
     * affinity in both tables.
     */
    private static final String DB_SQL_DOWNLOAD_CREATE = "CREATE TABLE " +
            "downloading_task" +
            "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "taskId TEXT, " +
            "totalSize LONG, " +
            "completeSize LONG, " +
            "state INTEGER , " +
            "message TEXT , " +
            "object TEXT , " +
            "cla BLOB , " +
            "path TEXT , " +
            "user TEXT , " +
            "title TEXT , " +
            "confusion BLOB )";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        if (newVersion > oldVersion) {
            // Keyed on the target version: going from 1 to 2 lands in case 2 and creates only
            // downloading_task, since download_task already exists from version 1.
            switch (newVersion) {
                case 2:
                    db.execSQL(DB_SQL_DOWNLOAD_CREATE);
                    break;
                default:
                    break;
            }
        }
    }

}
