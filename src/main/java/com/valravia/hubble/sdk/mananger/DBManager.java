/*
 * Opens the "hubble_db" database at most once per process and hands out a DAO session bound to it.
 * init must run before getDaoSession. getDaoSession returns null, and posts a crash report,
 * whenever the database is missing or closed, including after recycle.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valravia.hubble.sdk.greendao.gen.DaoMaster;
import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.helper.HubbleDatabaseOpenHelper;
import com.tencent.bugly.crashreport.CrashReport;

public class DBManager {
    private SQLiteDatabase mDatabase;
    private DaoSession mDaoSession;

    /**
     * Set to false after the first init even when opening failed, so a failed open is not retried.
     */
    private volatile boolean needsInit = true;

    private static class Holder {
        private static final DBManager INSTANCE = new DBManager();
    }

    public static DBManager getInstance() {
        return Holder.INSTANCE;
    }

    private DBManager() {
    }

    public synchronized void init(Context context) {
        if (!needsInit) {
            return;
        }
        // Passes the application context, so the singleton never keeps a reference to an Activity.
        initFirst(context.getApplicationContext());
        needsInit = false;
    }

    private synchronized void initFirst(Context context) {
        HubbleDatabaseOpenHelper devOpenHelper = new HubbleDatabaseOpenHelper(context, "hubble_db", null);
        try {
            // Any failure while opening is caught and reported, which leaves mDatabase and
            // mDaoSession null.
            mDatabase = devOpenHelper.getWritableDatabase();
            if (mDatabase != null) {
                mDaoSession = new DaoMaster(mDatabase).newSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    public synchronized DaoSession getDaoSession() {
        if (null != mDatabase && mDatabase.isOpen()) {
            return mDaoSession;
        } else {
            CrashReport.postCatchedException(new RuntimeException("db manager dao close"));
            return null;
        }
    }

    /**
     * Closes the database but leaves needsInit false, so later getDaoSession calls return null and
     * init will not reopen it.
     */
    public synchronized void recycle() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }
}
