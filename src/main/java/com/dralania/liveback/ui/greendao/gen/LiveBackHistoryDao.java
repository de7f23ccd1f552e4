/*
 * Maps LiveBackHistory entities to and from the LIVE_BACK_HISTORY table for greenDAO. Properties
 * gives each column's index, Java type, property name and SQL column name. That 0–5 index order is
 * shared by the column order in createTable, the 1-based bind positions in bindValues (index + 1)
 * and the cursor offsets in readEntity, so all of them must change together. The _id column is an
 * INTEGER PRIMARY KEY, so SQLite assigns a row id when the entity has none, and
 * updateKeyAfterInsert writes that id back onto the entity.
 */
package com.dralania.liveback.ui.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dralania.liveback.ui.model.LiveBackHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LIVE_BACK_HISTORY".
 */
public class LiveBackHistoryDao extends AbstractDao<LiveBackHistory, Long> {

    public static final String TABLENAME = "LIVE_BACK_HISTORY";

    /**
     * Properties of entity LiveBackHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Column names mix cases (play_time, POSITION, room_number). Queries built from these
         * Properties use the exact names, so renaming one here without the same change in
         * createTable breaks reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PlayTime = new Property(1, long.class, "playTime", false, "play_time");
        public final static Property Position = new Property(2, int.class, "position", false, "POSITION");
        public final static Property Duration = new Property(3, int.class, "duration", false, "DURATION");
        public final static Property RoomNo = new Property(4, String.class, "roomNo", false, "room_number");
        public final static Property CourseNo = new Property(5, String.class, "courseNo", false, "course_number");
    };


    public LiveBackHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public LiveBackHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a repeat call does nothing instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LIVE_BACK_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"play_time\" INTEGER NOT NULL ," + // 1: playTime
                "\"POSITION\" INTEGER NOT NULL ," + // 2: position
                "\"DURATION\" INTEGER NOT NULL ," + // 3: duration
                "\"room_number\" TEXT," + // 4: roomNo
                "\"course_number\" TEXT);"); // 5: courseNo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIVE_BACK_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LiveBackHistory entity) {
        // Null fields are skipped below, so the statement is cleared first. Without this, a reused
        // statement would keep the previous entity's id, room or course value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves position 1 unbound, which means SQL NULL, so SQLite picks the next row
        // id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // playTime, position and duration are primitives and their columns are NOT NULL, so they
        // are always bound.
        stmt.bindLong(2, entity.getPlayTime());
        stmt.bindLong(3, entity.getPosition());
        stmt.bindLong(4, entity.getDuration());
 
        String roomNo = entity.getRoomNo();
        if (roomNo != null) {
            stmt.bindString(5, roomNo);
        }
 
        String courseNo = entity.getCourseNo();
        if (courseNo != null) {
            stmt.bindString(6, courseNo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LiveBackHistory entity) {
        // Does the same binding as the DatabaseStatement overload, for the framework's own
        // statement type, and both overloads must bind the same positions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPlayTime());
        stmt.bindLong(3, entity.getPosition());
        stmt.bindLong(4, entity.getDuration());
 
        String roomNo = entity.getRoomNo();
        if (roomNo != null) {
            stmt.bindString(5, roomNo);
        }
 
        String courseNo = entity.getCourseNo();
        if (courseNo != null) {
            stmt.bindString(6, courseNo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. For example, with offset 3 the
        // id is read from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LiveBackHistory readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's order and the column indices. The id goes through
        // isNull so that a NULL key becomes null rather than 0.
        LiveBackHistory entity = new LiveBackHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // playTime
            cursor.getInt(offset + 2), // position
            cursor.getInt(offset + 3), // duration
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // roomNo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // courseNo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LiveBackHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // These three columns are NOT NULL, so they are read without null checks.
        entity.setPlayTime(cursor.getLong(offset + 1));
        entity.setPosition(cursor.getInt(offset + 2));
        entity.setDuration(cursor.getInt(offset + 3));
        entity.setRoomNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCourseNo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LiveBackHistory entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Storing it on the entity lets a later update
        // or delete of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LiveBackHistory entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LiveBackHistory entity) {
        // greenDAO's save() uses this check to pick an update (id set) or an insert (id null).
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the DAO update existing rows and refresh entities in place.
        return true;
    }
    
}
