/*
 * Stores Message entities as rows of MESSAGE and reads them back through greenDAO, with the same
 * columns as MESSAGE_CACHE except the final type column, so the last index here is 17. Each
 * field's index is its cursor column offset and, plus one, its statement bind slot, and all the
 * members below rely on that shared order. Unlike MessageCacheDao, this DAO keeps its DaoSession
 * and hands it to every entity it attaches. A null id marks an unsaved Message until insert fills
 * it from SQLite's row id.
 */
package com.valravia.hubble.sdk.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valravia.hubble.sdk.model.Message;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * Must match the table name spelled out in createTable and dropTable.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key on "_id"; a nullable Long so that unsaved entities have no key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive long, so the column is NOT NULL and is read without isNull.
         */
        public final static Property MTime = new Property(1, long.class, "mTime", false, "M_TIME");
        public final static Property MHaboTime = new Property(2, long.class, "mHaboTime", false, "M_HABO_TIME");
        public final static Property MEventType = new Property(3, String.class, "mEventType", false, "M_EVENT_TYPE");
        public final static Property MCustomParam = new Property(4, String.class, "mCustomParam", false, "M_CUSTOM_PARAM");
        public final static Property MAppVersion = new Property(5, String.class, "mAppVersion", false, "M_APP_VERSION");
        public final static Property MAppChannel = new Property(6, String.class, "mAppChannel", false, "M_APP_CHANNEL");
        /**
         * Index 7, with this spelling in both the field and the column name.
         */
        public final static Property MUseerId = new Property(7, String.class, "mUseerId", false, "M_USEER_ID");
        public final static Property MUserCityId = new Property(8, String.class, "mUserCityId", false, "M_USER_CITY_ID");
        public final static Property MUserLongitude = new Property(9, String.class, "mUserLongitude", false, "M_USER_LONGITUDE");
        public final static Property MUserLatitude = new Property(10, String.class, "mUserLatitude", false, "M_USER_LATITUDE");
        public final static Property MUserRole = new Property(11, String.class, "mUserRole", false, "M_USER_ROLE");
        public final static Property MAppType = new Property(12, String.class, "mAppType", false, "M_APP_TYPE");
        public final static Property MDevicePlatform = new Property(13, String.class, "mDevicePlatform", false, "M_DEVICE_PLATFORM");
        public final static Property MEnvironment = new Property(14, String.class, "mEnvironment", false, "M_ENVIRONMENT");
        /**
         * Primitive int, so the column is NOT NULL and is always bound.
         */
        public final static Property MRetry = new Property(15, int.class, "mRetry", false, "M_RETRY");
        public final static Property MExtraParam = new Property(16, String.class, "mExtraParam", false, "M_EXTRA_PARAM");
        /**
         * Last property, index 17; there is no type column here.
         */
        public final static Property MIdx = new Property(17, long.class, "mIdx", false, "M_IDX");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to the entities.
     */
    private DaoSession daoSession;

    public MessageDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps the session so that attachEntity can give it to each loaded or inserted Message.
     */
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets this run against a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps ids of deleted rows from being reused; the column order must match
        // Properties and the bind and read offsets.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_TIME\" INTEGER NOT NULL ," + // 1: mTime
                "\"M_HABO_TIME\" INTEGER NOT NULL ," + // 2: mHaboTime
                "\"M_EVENT_TYPE\" TEXT," + // 3: mEventType
                "\"M_CUSTOM_PARAM\" TEXT," + // 4: mCustomParam
                "\"M_APP_VERSION\" TEXT," + // 5: mAppVersion
                "\"M_APP_CHANNEL\" TEXT," + // 6: mAppChannel
                "\"M_USEER_ID\" TEXT," + // 7: mUseerId
                "\"M_USER_CITY_ID\" TEXT," + // 8: mUserCityId
                "\"M_USER_LONGITUDE\" TEXT," + // 9: mUserLongitude
                "\"M_USER_LATITUDE\" TEXT," + // 10: mUserLatitude
                "\"M_USER_ROLE\" TEXT," + // 11: mUserRole
                "\"M_APP_TYPE\" TEXT," + // 12: mAppType
                "\"M_DEVICE_PLATFORM\" TEXT," + // 13: mDevicePlatform
                "\"M_ENVIRONMENT\" TEXT," + // 14: mEnvironment
                "\"M_RETRY\" INTEGER NOT NULL ," + // 15: mRetry
                "\"M_EXTRA_PARAM\" TEXT," + // 16: mExtraParam
                "\"M_IDX\" INTEGER NOT NULL );"); // 17: mIdx
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Null strings are skipped rather than bound, so clearing first stops a reused statement
        // from keeping the last entity's value; each cleared slot is NULL.
        stmt.clearBindings();

        // A null id is left unbound and goes in as NULL, so SQLite assigns a new row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind slots are property index plus one: mHaboTime, index 2, goes to slot 3.
        stmt.bindLong(2, entity.getMTime());
        stmt.bindLong(3, entity.getMHaboTime());

        String mEventType = entity.getMEventType();
        if (mEventType != null) {
            stmt.bindString(4, mEventType);
        }

        String mCustomParam = entity.getMCustomParam();
        if (mCustomParam != null) {
            stmt.bindString(5, mCustomParam);
        }

        String mAppVersion = entity.getMAppVersion();
        if (mAppVersion != null) {
            stmt.bindString(6, mAppVersion);
        }

        String mAppChannel = entity.getMAppChannel();
        if (mAppChannel != null) {
            stmt.bindString(7, mAppChannel);
        }

        // mUseerId, property 7, binds to slot 8.
        String mUseerId = entity.getMUseerId();
        if (mUseerId != null) {
            stmt.bindString(8, mUseerId);
        }

        String mUserCityId = entity.getMUserCityId();
        if (mUserCityId != null) {
            stmt.bindString(9, mUserCityId);
        }

        String mUserLongitude = entity.getMUserLongitude();
        if (mUserLongitude != null) {
            stmt.bindString(10, mUserLongitude);
        }

        String mUserLatitude = entity.getMUserLatitude();
        if (mUserLatitude != null) {
            stmt.bindString(11, mUserLatitude);
        }

        String mUserRole = entity.getMUserRole();
        if (mUserRole != null) {
            stmt.bindString(12, mUserRole);
        }

        String mAppType = entity.getMAppType();
        if (mAppType != null) {
            stmt.bindString(13, mAppType);
        }

        String mDevicePlatform = entity.getMDevicePlatform();
        if (mDevicePlatform != null) {
            stmt.bindString(14, mDevicePlatform);
        }

        String mEnvironment = entity.getMEnvironment();
        if (mEnvironment != null) {
            stmt.bindString(15, mEnvironment);
        }
        // Retry count at slot 16, bound even when 0 because the column is NOT NULL.
        stmt.bindLong(16, entity.getMRetry());

        String mExtraParam = entity.getMExtraParam();
        if (mExtraParam != null) {
            stmt.bindString(17, mExtraParam);
        }
        // Slot 18 for index 17 is the last slot; MESSAGE has no 19th column.
        stmt.bindLong(18, entity.getMIdx());
    }

    /**
     * The same bindings for a raw SQLiteStatement; it must stay identical to the DatabaseStatement
     * overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        // Cleared for the same reason as the first overload.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMTime());
        stmt.bindLong(3, entity.getMHaboTime());

        String mEventType = entity.getMEventType();
        if (mEventType != null) {
            stmt.bindString(4, mEventType);
        }

        String mCustomParam = entity.getMCustomParam();
        if (mCustomParam != null) {
            stmt.bindString(5, mCustomParam);
        }

        String mAppVersion = entity.getMAppVersion();
        if (mAppVersion != null) {
            stmt.bindString(6, mAppVersion);
        }

        String mAppChannel = entity.getMAppChannel();
        if (mAppChannel != null) {
            stmt.bindString(7, mAppChannel);
        }

        String mUseerId = entity.getMUseerId();
        if (mUseerId != null) {
            stmt.bindString(8, mUseerId);
        }

        String mUserCityId = entity.getMUserCityId();
        if (mUserCityId != null) {
            stmt.bindString(9, mUserCityId);
        }

        String mUserLongitude = entity.getMUserLongitude();
        if (mUserLongitude != null) {
            stmt.bindString(10, mUserLongitude);
        }

        String mUserLatitude = entity.getMUserLatitude();
        if (mUserLatitude != null) {
            stmt.bindString(11, mUserLatitude);
        }

        String mUserRole = entity.getMUserRole();
        if (mUserRole != null) {
            stmt.bindString(12, mUserRole);
        }

        String mAppType = entity.getMAppType();
        if (mAppType != null) {
            stmt.bindString(13, mAppType);
        }

        String mDevicePlatform = entity.getMDevicePlatform();
        if (mDevicePlatform != null) {
            stmt.bindString(14, mDevicePlatform);
        }

        String mEnvironment = entity.getMEnvironment();
        if (mEnvironment != null) {
            stmt.bindString(15, mEnvironment);
        }
        // Slot 16, always bound.
        stmt.bindLong(16, entity.getMRetry());

        String mExtraParam = entity.getMExtraParam();
        if (mExtraParam != null) {
            stmt.bindString(17, mExtraParam);
        }
        // Final slot 18, the NOT NULL mIdx column.
        stmt.bindLong(18, entity.getMIdx());
    }

    @Override
    protected final void attachEntity(Message entity) {
        // The base class attaches first, and then the entity receives the session so it can reach
        // the DAOs itself.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the given offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Arguments follow Message's constructor in column order, so any change to either side
        // must change this call; NOT NULL columns 1, 2, 15 and 17 are read without isNull.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // mTime
            cursor.getLong(offset + 2), // mHaboTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mEventType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mCustomParam
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mAppVersion
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mAppChannel
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mUseerId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mUserCityId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mUserLongitude
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mUserLatitude
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mUserRole
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mAppType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // mDevicePlatform
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // mEnvironment
            cursor.getInt(offset + 15), // mRetry
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mExtraParam
            cursor.getLong(offset + 17) // mIdx
        );
        // The returned entity is not yet session-linked; that happens in attachEntity.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Overwrites an existing entity in place, using the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMTime(cursor.getLong(offset + 1));
        entity.setMHaboTime(cursor.getLong(offset + 2));
        entity.setMEventType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMCustomParam(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMAppVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMAppChannel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMUseerId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMUserCityId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMUserLongitude(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMUserLatitude(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMUserRole(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMAppType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMDevicePlatform(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMEnvironment(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Index 15 is read as int to match the primitive retry field.
        entity.setMRetry(cursor.getInt(offset + 15));
        entity.setMExtraParam(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Last column, index 17.
        entity.setMIdx(cursor.getLong(offset + 17));
     }

    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes address the inserted
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Message entity) {
        // Expects a non-null entity; true once an id has been set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing MESSAGE rows by their key.
        return true;
    }

}
