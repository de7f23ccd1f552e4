/*
 * Keeps one lazily opened DaoSession over the database file liveback.db. setContext must run
 * before the first getDaoSession, because the open helper is built from the stored context.
 */
package com.dralania.liveback.ui.manager;

import android.content.Context;

import com.dralania.liveback.ui.greendao.gen.DaoMaster;
import com.dralania.liveback.ui.greendao.gen.DaoSession;

/**
 * The one session on the liveback database (play history, marks), opened on first use.
 */
public class GreenDaoManager {
    private static final String DB_NAME = "liveback.db";
    private static GreenDaoManager instance;
    private Context context;
    private DaoSession daoSession;

    public static synchronized GreenDaoManager getInstance() {
        if (instance == null) {
            instance = new GreenDaoManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        // Only the application context is kept, so this process-wide singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public synchronized DaoSession getDaoSession() {
        // The method is synchronized, so two first callers cannot open two sessions.
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
