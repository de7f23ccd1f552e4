/*
 * Maps PBMarkPoint objects to rows of table PBMARK_POINT for greenDAO. bindValues writes an
 * entity's fields into a statement in column order. readEntity rebuilds an entity from a cursor
 * row starting at a given column offset. updateKeyAfterInsert copies the new row id back. The
 * column order set by the Properties ordinals must match createTable, both bind methods and both
 * readers.
 */
package com.dralania.liveback.ui.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dralania.liveback.ui.model.PBMarkPoint;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PBMARK_POINT": the marks the user set on liveback videos.
 */
public class PBMarkPointDao extends AbstractDao<PBMarkPoint, Long> {

    public static final String TABLENAME = "PBMARK_POINT";

    public static class Properties {
        /**
         * Ordinal 0 is the _id key column; it is a Long, so null means the entity has not been
         * inserted yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * An ordinal gives the column's position: the bind index is the ordinal plus one, and the
         * cursor index is offset plus the ordinal, so VideoId is bound at 2 and read at offset+1.
         */
        public final static Property VideoId = new Property(1, long.class, "videoId", false, "VIDEO_ID");
        public final static Property Position = new Property(2, int.class, "position", false, "POSITION");
        public final static Property Duration = new Property(3, int.class, "duration", false, "DURATION");
        /**
         * TYPE is the only value column that may be null; the other value columns are NOT NULL
         * primitives.
         */
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
    }

    public PBMarkPointDao(DaoConfig config) {
        super(config);
    }

    public PBMarkPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Empty when ifNotExists is false, so creating an existing table fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid alias, so a row inserted with a NULL id
        // receives a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"PBMARK_POINT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"VIDEO_ID\" INTEGER NOT NULL ," +
                "\"POSITION\" INTEGER NOT NULL ," +
                "\"DURATION\" INTEGER NOT NULL ," +
                "\"TYPE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PBMARK_POINT\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PBMarkPoint entity) {
        // Clearing first matters because statements are reused; an index left unbound then writes
        // NULL, which is how a null id or type is stored.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving the id unbound inserts NULL into the key column, so SQLite assigns the next
        // rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVideoId());
        // position and duration are ints, widened to long for binding.
        stmt.bindLong(3, entity.getPosition());
        stmt.bindLong(4, entity.getDuration());
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
    }

    /**
     * Same binding for the raw Android statement type; the two overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PBMarkPoint entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVideoId());
        stmt.bindLong(3, entity.getPosition());
        stmt.bindLong(4, entity.getDuration());
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block of columns; it is null when that
        // column is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public PBMarkPoint readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+4 in Properties order, and the constructor takes its
        // arguments in that same order; the offset lets this entity start at any column of a wider
        // row.
        return new PBMarkPoint(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getLong(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, PBMarkPoint entity, int offset) {
        // Same column order as the constructor form, but fills an entity the caller already holds.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setVideoId(cursor.getLong(offset + 1));
        entity.setPosition(cursor.getInt(offset + 2));
        entity.setDuration(cursor.getInt(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(PBMarkPoint entity, long rowId) {
        // Copies SQLite's assigned rowid into the entity, so later updates and deletes by key find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PBMarkPoint entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PBMarkPoint entity) {
        // Unlike getKey, this dereferences the entity without a null check, so a null entity
        // throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows update calls to write an entity's fields back to its row by key.
        return true;
    }
}
