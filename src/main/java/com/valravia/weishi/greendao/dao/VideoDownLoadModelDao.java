/*
 * Maps VideoDownLoadModel objects to rows of the offline_video table for greenDAO. Properties,
 * createTable, both bindValues methods and both readEntity methods share one column order: id,
 * seriesId, courseId, userNumber, courseType, content. Changing one of them means changing all of
 * them. On insert the values are bound, SQLite assigns the id, and updateKeyAfterInsert writes it
 * back. Entities attached through this DAO receive its session.
 */
package com.valravia.weishi.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valravia.weishi.model.VideoDownLoadModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "offline_video".
*/
public class VideoDownLoadModelDao extends AbstractDao<VideoDownLoadModel, Long> {

    public static final String TABLENAME = "offline_video";

    /**
     * Properties of entity VideoDownLoadModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal equals the cursor offset used by readEntity, and one less than the
         * bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property SeriesId = new Property(1, String.class, "seriesId", false, "series_id");
        public final static Property CourseId = new Property(2, String.class, "courseId", false, "course_id");
        public final static Property UserNumber = new Property(3, String.class, "userNumber", false, "user_number");
        public final static Property CourseType = new Property(4, int.class, "courseType", false, "course_type");
        /**
         * This column name is upper case, unlike the others; the quoted identifier in createTable
         * keeps it as written.
         */
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
    }

    private DaoSession daoSession;


    /**
     * Without a session, daoSession stays null and attachEntity hands null to each entity.
     */
    public VideoDownLoadModelDao(DaoConfig config) {
        super(config);
    }
    
    public VideoDownLoadModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "offline_video"
        // (...).
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only course_type is NOT NULL, matching the primitive int field; the text columns accept
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"offline_video\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"series_id\" TEXT," + // 1: seriesId
                "\"course_id\" TEXT," + // 2: courseId
                "\"user_number\" TEXT," + // 3: userNumber
                "\"course_type\" INTEGER NOT NULL ," + // 4: courseType
                "\"CONTENT\" TEXT);"); // 5: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"offline_video\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoDownLoadModel entity) {
        // Bindings are cleared first because greenDAO reuses statements, so a skipped null field
        // goes to the database as NULL. A null id is left unbound, so AUTOINCREMENT assigns one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String seriesId = entity.getSeriesId();
        if (seriesId != null) {
            stmt.bindString(2, seriesId);
        }
 
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(3, courseId);
        }
 
        String userNumber = entity.getUserNumber();
        if (userNumber != null) {
            stmt.bindString(4, userNumber);
        }
        // courseType is always bound, since an int cannot be null.
        stmt.bindLong(5, entity.getCourseType());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoDownLoadModel entity) {
        // Same binding as the DatabaseStatement version above, for a raw SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String seriesId = entity.getSeriesId();
        if (seriesId != null) {
            stmt.bindString(2, seriesId);
        }
 
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(3, courseId);
        }
 
        String userNumber = entity.getUserNumber();
        if (userNumber != null) {
            stmt.bindString(4, userNumber);
        }
        stmt.bindLong(5, entity.getCourseType());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
    }

    @Override
    protected final void attachEntity(VideoDownLoadModel entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway along the cursor row, for example in
        // joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public VideoDownLoadModel readEntity(Cursor cursor, int offset) {
        VideoDownLoadModel entity = new VideoDownLoadModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // seriesId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // courseId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userNumber
            cursor.getInt(offset + 4), // courseType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // content
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VideoDownLoadModel entity, int offset) {
        // Fills an existing entity in place, with the same column order and null handling as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSeriesId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCourseType(cursor.getInt(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(VideoDownLoadModel entity, long rowId) {
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so the insert's rowId is the new
        // id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(VideoDownLoadModel entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoDownLoadModel entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update and refresh on these entities.
        return true;
    }
    
}
