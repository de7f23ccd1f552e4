/*
 * Holds one download task's state and converts it to and from a database row.
 * buildUpdateContentValues copies the lookup fields into columns and puts the whole object,
 * written with Java serialization, into the data column. fromBytes reverses the blob and returns
 * null on empty or unreadable data. Fields marked transient are not stored and come back at their
 * default values.
 */
package com.valravia.android.zenberix_download.download;

import android.content.ContentValues;

import com.valravia.android.zenberix_download.listener.IDLData;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_download.model.TaskItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of one download task, kept in the DownloadManager table: the whole object is stored
 * serialized, next to the columns it is looked up by (tag, status, cache type, date).
 */
public class Progress implements Serializable {
    /**
     * Kept fixed so that stored blobs stay readable after compatible changes to the class;
     * changing it makes old rows fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Status codes stored in the status column. DownloadManager treats FINISH as finished and
     * every other value as still downloading.
     */
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    /**
     * Column names of the DownloadManager table, also used as ContentValues keys.
     */
    public static final String TAG = "tag";
    public static final String STATUS = "status";
    public static final String CACHE_TYPE = "cacheType";
    public static final String DATE = "date";
    public static final String USER_ID = "userId";
    public static final String DATA = "data";

    public String tag;
    public String userId;
    public String title;
    public String filePath;
    public String defSession;
    public String extra;
    public String errorMsg;
    public int status = NONE;
    /** DLConstants.DLCacheType: a user download or a playback cache. */
    public int cacheType = DLConstants.DLCacheType.NONE.getType();
    /** When the task was last looked at, for cache expiry; 0 until then. */
    public long date;
    public long totalSize;
    public long totalCurrentSize;
    public long speed;
    public boolean haveReq;
    /**
     * Serialized together with the task, which is why IDLData extends Serializable.
     */
    public IDLData dlData;
    public List<TaskItem> items;
    public List<SessionInfo> sessionInfos;

    public transient long tempSize;
    public transient long lastRefreshTime;
    public transient List<Long> speedBuffer = new ArrayList<>();

    public static ContentValues buildUpdateContentValues(Progress progress) {
        ContentValues values = new ContentValues();
        values.put(TAG, progress.tag);
        values.put(USER_ID, progress.userId);
        values.put(STATUS, progress.status);
        values.put(CACHE_TYPE, progress.cacheType);
        values.put(DATE, progress.date);
        values.put(DATA, toBytes(progress));
        return values;
    }

    private static byte[] toBytes(Progress progress) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(progress);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    public static Progress fromBytes(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            Progress progress = (Progress) in.readObject();
            // speedBuffer is transient, so deserialization leaves it null, and a fresh list is set
            // before the object is returned.
            progress.speedBuffer = new ArrayList<>();
            return progress;
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }
}
