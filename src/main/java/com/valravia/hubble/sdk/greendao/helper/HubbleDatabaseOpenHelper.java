/*
 * Upgrades the SQLite schema of the greenDAO database by branching on the old version only.
 * Exactly one case runs per upgrade, and each case creates the DAO tables that version lacks and
 * adds the columns its tables lack. Tables are created with greenDAO's if-not-exists flag, so a
 * table already present is left alone. Each ALTER TABLE ADD COLUMN, however, fails with an SQLite
 * error if the column already exists. Versions without a case get only the log line.
 */
package com.valravia.hubble.sdk.greendao.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valravia.hubble.sdk.greendao.gen.DaoMaster;
import com.valravia.hubble.sdk.greendao.gen.InstantMessageDao;
import com.valravia.hubble.sdk.greendao.gen.MessageCacheDao;
import com.valravia.hubble.sdk.greendao.gen.MessageDao;
import com.valravia.hubble.sdk.greendao.gen.PerformanceMsgDao;
import com.valravia.hubble.sdk.utils.Logger;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * The parent helper opens and creates the database; only the upgrade path is changed here.
 */
public class HubbleDatabaseOpenHelper extends DaoMaster.OpenHelper{

    public HubbleDatabaseOpenHelper(Context context, String name) {
        super(context, name);
    }

    public HubbleDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("oldVersion="+oldVersion +"  "+"newVersion=" + newVersion);
         // Cases do not fall through, so a database at version 4 runs only case 4: three tables,
         // then M_RETRY and M_IDX on new_message.
         switch (oldVersion){
            case 2:
                // Each call wraps the raw SQLiteDatabase in a new StandardDatabase, the greenDAO
                // database type that createTable takes.
                MessageDao.createTable(new StandardDatabase(db), true);
                PerformanceMsgDao.createTable(new StandardDatabase(db), true);
                MessageCacheDao.createTable(new StandardDatabase(db), true);
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                break;
            case 3:
                // From version 3 the message table already exists, so only the three other tables
                // are created before its four missing columns are added in turn.
                PerformanceMsgDao.createTable(new StandardDatabase(db), true);
                MessageCacheDao.createTable(new StandardDatabase(db), true);
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                //数据库版本为3的情况下，增加M_HABO_TIME字段
                db.execSQL("ALTER TABLE " + "new_message" + " ADD COLUMN " + "\"M_HABO_TIME\" INTEGER");
                //数据库版本为3的情况下，增加M_EXTRA_PARAM字段
                db.execSQL("ALTER TABLE " + "new_message" + " ADD COLUMN " + "\"M_EXTRA_PARAM\" TEXT");
                //数据库版本为3的情况下，增加M_RETRY字段
                db.execSQL("ALTER TABLE " + "new_message" + " ADD COLUMN " + "\"M_RETRY\" INTEGER");
                //数据库版本为3的情况下，增加M_IDX字段
                db.execSQL("ALTER TABLE " + "new_message" + " ADD COLUMN " + "\"M_IDX\" INTEGER");
                break;
            case 4:
                PerformanceMsgDao.createTable(new StandardDatabase(db), true);
                MessageCacheDao.createTable(new StandardDatabase(db), true);
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                // 数据库版本为4的情况下，增加M_RETRY字段
                db.execSQL("ALTER TABLE " + "new_message" + " ADD COLUMN " + "\"M_RETRY\" INTEGER");
                // 数据库版本为4的情况下，增加M_IDX字段
                db.execSQL("ALTER TABLE " + "new_message" + " ADD COLUMN " + "\"M_IDX\" INTEGER");
                break;
            case 5:
                PerformanceMsgDao.createTable(new StandardDatabase(db), true);
                MessageCacheDao.createTable(new StandardDatabase(db), true);
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                // 数据库版本为5的情况下，增加M_IDX字段
                db.execSQL("ALTER TABLE " + "new_message" + " ADD COLUMN " + "\"M_IDX\" INTEGER");
                break;
            case 6:
                MessageCacheDao.createTable(new StandardDatabase(db), true);
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                // 数据库版本为6的情况下，增加M_IDX字段
                db.execSQL("ALTER TABLE " + "new_message" + " ADD COLUMN " + "\"M_IDX\" INTEGER");
                // The IDX column is added to performance_message here and, in case 7, to
                // cache_message as well.
                db.execSQL("ALTER TABLE " + "performance_message" + " ADD COLUMN " + "\"IDX\" INTEGER");
                break;
            case 7:
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                // 数据库版本为7的情况下，增加M_IDX字段
                db.execSQL("ALTER TABLE " + "new_message" + " ADD COLUMN " + "\"M_IDX\" INTEGER");
                db.execSQL("ALTER TABLE " + "cache_message" + " ADD COLUMN " + "\"IDX\" INTEGER");
                db.execSQL("ALTER TABLE " + "performance_message" + " ADD COLUMN " + "\"IDX\" INTEGER");
                break;
            // Any other old version, such as 1 or 8, leaves the schema unchanged.
            default:
                break;
        }

    }
}
