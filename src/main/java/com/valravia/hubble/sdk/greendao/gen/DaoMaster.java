/*
 * Binds four entity DAOs to one greenDAO database at schema version 8. It creates or drops all
 * four tables and registers each DAO class so its config is stored in the inherited daoConfigMap.
 * Sessions are built from that map. OpenHelper creates the tables when the database file is first
 * made, and DevOpenHelper handles a version change by dropping and recreating every table, which
 * discards stored rows. newDevSession opens a DevOpenHelper, builds a master and returns a session
 * in one call. A session can only use DAOs registered in this constructor.
 */
package com.valravia.hubble.sdk.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 8): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the master and both open helpers. Raising it makes an existing database go through
     * onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = 8;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, this can run where some tables already exist. onCreate passes
        // false because the file is new.
        InstantMessageDao.createTable(db, ifNotExists);
        PerformanceMsgDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        MessageCacheDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // ifExists true lets the drop run even when a table is missing.
        InstantMessageDao.dropTable(db, ifExists);
        PerformanceMsgDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        MessageCacheDao.dropTable(db, ifExists);
    }
    
    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's StandardDatabase so both constructors share one
        // path.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration puts that DAO's config into daoConfigMap. DaoSession's constructor
        // looks up all four, so they must all be registered.
        registerDaoClass(InstantMessageDao.class);
        registerDaoClass(PerformanceMsgDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(MessageCacheDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so repeated loads in one session return the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }
        
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
        
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate only runs on a database with no tables yet.
            createAllTables(db, false);
        }
    }
    
    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file, running onCreate or onUpgrade as needed before
        // the master is built.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
        
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops every table then recreates it, whatever the old and new versions are, so all
            // rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
}
