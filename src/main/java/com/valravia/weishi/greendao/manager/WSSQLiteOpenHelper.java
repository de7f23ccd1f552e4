package com.valravia.weishi.greendao.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valravia.weishi.greendao.dao.DaoMaster;

/**
 * Open helper for the greenDAO database; the schema version and table creation come from
 * DaoMaster.OpenHelper.
 */
public class WSSQLiteOpenHelper extends DaoMaster.OpenHelper   {
    /**
     * Initializes the helper class.
     *
     * @param context Database context. Can not be null.
     * @param name    Name of the database to open. Must not be null.
     */
    public WSSQLiteOpenHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * Initializes the helper class.
     *
     * @param context  Database context. Can not be null.
     * @param name     Name of the database to open. Must not be null.
     * @param factory  Factory to instantiate a {@link SQLiteDatabase.CursorFactory}
     */
    public WSSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }


    /**
     * Upgrading from oldVersion to newVersion is left entirely to the parent handling; no
     * migration steps are added here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
