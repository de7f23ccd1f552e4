/*
 * Entry point to the liveback greenDAO database at schema version 1. The constructor registers the
 * history and mark DAOs, and newSession hands out sessions built on those configs. OpenHelper
 * creates both tables when the database is first opened.
 */
package com.dralania.liveback.ui.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the liveback DAOs (schema version 1): play history and marks.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The same version goes to the master and to OpenHelper, so both agree on the schema.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists true, each CREATE carries IF NOT EXISTS and an existing table is left
     * alone; with false, an existing table makes the statement fail.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        LiveBackHistoryDao.createTable(db, ifNotExists);
        PBMarkPointDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(LiveBackHistoryDao.class);
        registerDaoClass(PBMarkPointDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses a session identity scope, so loading the same key twice within
        // one session gives back the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database is first opened.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false is enough because onCreate runs only when the database file is first created.
            createAllTables(db, false);
        }
    }
}
