/*
 * Stores DownloadTask records in the downloading_task SQLite table, where a row is identified by
 * the pair taskId and user. Every method is synchronized on this DAO and gets its database from
 * DownloadDaoManager.openDatabase(). contentValues and cursor map the same eleven columns in
 * opposite directions, so a new task field has to be added to both. The list queries return null,
 * not an empty list, when nothing matches.
 */
package com.valravia.plugins.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valravia.plugins.download.db.DownloadDaoManager;

import java.util.LinkedList;
import java.util.List;

public class DownloadingTaskDao {


    public synchronized void add(DownloadTask task) {
        SQLiteDatabase db = DownloadDaoManager.openDatabase();
        // No duplicate check happens here; Downloader.add guards against duplicates by querying
        // the main table first. The row id returned by insert, -1 on error, is not used.
        db.insert("downloading_task", null, contentValues(task));
    }

    public synchronized void update(DownloadTask task) {
        // The row must exist for (taskId, user), and the UPDATE filters by both, so only that
        // user's row with this id is overwritten.
        DownloadTask item = query(task.taskId,task.user);
        if (item == null) return;
        SQLiteDatabase db = DownloadDaoManager.openDatabase();
        db.update("downloading_task", contentValues(task), "taskId" + "=? and " + "user" + "=?", new String[]{String.valueOf(task.taskId), task.user});
    }

    public synchronized void delete(String taskId,String userId) {
        // Returns without deleting when no row matches both ids.
        DownloadTask item = query(taskId,userId);
        if (item == null) return;
        SQLiteDatabase db = DownloadDaoManager.openDatabase();
        db.delete("downloading_task", "taskId" + "=? and "+"user"+"=? ", new String[]{taskId,userId});
    }


    /**
     * Returns the first matching row or null. Any exception, including one from a column lookup in
     * cursor(), is swallowed here without logging, so an error and no match both give null.
     */
    public synchronized DownloadTask query(String taskId,String user) {
        SQLiteDatabase db = DownloadDaoManager.openDatabase();
        String sql = "select * from " + "downloading_task" + " where " + "taskId" +
                "=?" + " and " + "user" + "=?";
        Cursor cursor = null;
        DownloadTask task = null;
        try {
            // With a null taskId or user no row can be returned, so the result is null.
            cursor = db.rawQuery(sql, new String[]{taskId, user});
            if (cursor.moveToFirst()) {
                task = cursor(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return task;

    }

    /**
     * Collects every row of one user in cursor order, or returns null when the user has none.
     */
    public synchronized List<DownloadTask> queryByUser(String user) {
        SQLiteDatabase db = DownloadDaoManager.openDatabase();
        String sql = "select * from " + "downloading_task" + " where " + "user" +
                "=?";
        Cursor cursor = null;
        LinkedList<DownloadTask> downloadTasks = null;
        try {
            cursor = db.rawQuery(sql, new String[]{user});
            if (cursor.getCount() > 0) {
                downloadTasks = new LinkedList<DownloadTask>();
                if (cursor.moveToFirst()) {
                    // The loop runs getCount() times, starting at moveToFirst and advancing once
                    // per row; e.g. three rows give three tasks.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        DownloadTask task = cursor(cursor);
                        downloadTasks.add(task);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadTasks;
    }

    /**
     * Same row walk as queryByUser, but over the whole table across all users.
     */
    public synchronized List<DownloadTask> query() {
        SQLiteDatabase db = DownloadDaoManager.openDatabase();
        Cursor cursor = null;
        LinkedList<DownloadTask> downloadTasks = null;
        try {
            cursor = db.rawQuery("select * from " + "downloading_task", null);
            if (cursor.getCount() > 0) {
                downloadTasks = new LinkedList<DownloadTask>();
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        DownloadTask task = cursor(cursor);
                        downloadTasks.add(task);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadTasks;
    }

    /**
     * Filters one user's rows by state. The int is bound as text because rawQuery takes only
     * string arguments, e.g. state 2 is passed as "2".
     */
    public synchronized List<DownloadTask> query(String userId, int state) {
        SQLiteDatabase db = DownloadDaoManager.openDatabase();
        String sql = "select * from " + "downloading_task" + " where " + "user"
                + "=?" + " and " + "state" + "=?";
        Cursor cursor = null;
        LinkedList<DownloadTask> downloadTasks = null;
        try {
            cursor = db.rawQuery(sql, new String[]{userId, String.valueOf(state)});
            if (cursor.getCount() > 0) {
                downloadTasks = new LinkedList<DownloadTask>();
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        DownloadTask task = cursor(cursor);
                        downloadTasks.add(task);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadTasks;
    }

    /**
     * Builds the full column set for both insert and update, so update rewrites every column,
     * including taskId and user, with the task's current values.
     */
    private ContentValues contentValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("taskId", task.taskId);
        values.put("totalSize", task.totalSize);
        values.put("completeSize", task.completeSize);
        values.put("state", task.state);
        values.put("message", task.message);
        values.put("object", task.object);
        values.put("cla", task.cla);
        values.put("path", task.path);
        values.put("confusion", task.confusion);
        values.put("user", task.user);
        values.put("title", task.title);
        return values;
    }

    /**
     * Reads the cursor's current row into a new task; the caller positions the cursor.
     * getColumnIndex gives -1 for a missing column, which makes the getter throw and ends the
     * query in its catch block. cla and confusion come back as byte arrays via getBlob.
     */
    private DownloadTask cursor(Cursor cursor) {
        DownloadTask task = new DownloadTask();
        task.taskId = cursor.getString(cursor.getColumnIndex("taskId"));
        task.totalSize = cursor.getLong(cursor.getColumnIndex("totalSize"));
        task.completeSize = cursor.getLong(cursor.getColumnIndex("completeSize"));
        task.state = cursor.getInt(cursor.getColumnIndex("state"));
        task.message = cursor.getString(cursor.getColumnIndex("message"));
        task.object = cursor.getString(cursor.getColumnIndex("object"));
        task.cla = cursor.getBlob(cursor.getColumnIndex("cla"));
        task.path = cursor.getString(cursor.getColumnIndex("path"));
        task.confusion = cursor.getBlob(cursor.getColumnIndex("confusion"));
        task.user = cursor.getString(cursor.getColumnIndex("user"));
        task.title = cursor.getString(cursor.getColumnIndex("title"));
        return task;
    }
}
