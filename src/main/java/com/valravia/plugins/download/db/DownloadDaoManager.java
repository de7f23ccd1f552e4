/*
 * Keeps one process-wide manager that builds the database helper, opens the writable database once
 * at creation, and hands out the two table DAOs. getInstance must run before the static
 * openDatabase, because openDatabase reads the helper that only the constructor assigns.
 */
package com.valravia.plugins.download.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.valravia.plugins.download.DownloadTaskDao;
import com.valravia.plugins.download.Downloader;
import com.valravia.plugins.download.DownloadingTaskDao;

/**
 * Dao 管理类，创建SQLiteOpenHelper对象，进而管理 SQLiteDatabase和 DownloadDao 生命周期
 */
public class DownloadDaoManager {
    private static final String TAG = DownloadDaoManager.class
            .getSimpleName();

    private static DownloadDaoManager daoManager = null;
    private static DownloadDBHelper dbHelper;
    private DownloadTaskDao downloadTaskDao;
    private DownloadingTaskDao downloadingTaskDao;
    private Application context;

    /**
     * Only the Application passed on the first call is kept; later arguments are ignored. The lock
     * is on Downloader.class, and the null check is repeated inside it so two racing callers build
     * a single instance.
     */
    public static DownloadDaoManager getInstance(Application context) {
        if (daoManager == null) {
            synchronized (Downloader.class) {
                if (daoManager == null) {
                    daoManager = new DownloadDaoManager(context);
                }
            }
        }
        return daoManager;
    }

    private DownloadDaoManager(Application context) {
        this.context = context;

        dbHelper = new DownloadDBHelper(this.context);
        openDatabase();

        downloadTaskDao = new DownloadTaskDao();
        downloadingTaskDao = new DownloadingTaskDao();
    }

    /**
     * 初始化 database
     *
     * @return SQLiteDatabase
     */
    public synchronized static SQLiteDatabase openDatabase() {
        // If no manager has been built yet, dbHelper is null and this throws NullPointerException.
        return dbHelper.getWritableDatabase();
    }

    /**
     * @return 完成任务表dao
     */
    public DownloadTaskDao getDao() {
        return downloadTaskDao;
    }

    /**
     * @return 正在下载任务表dao
     */
    public DownloadingTaskDao getDownloadingTaskDao() {
        return downloadingTaskDao;
    }

}
