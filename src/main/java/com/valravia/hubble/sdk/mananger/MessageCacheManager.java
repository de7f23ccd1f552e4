/*
 * Buffers messages in a local "hubble_cache_db" table, each tagged with a kind: "0" ordinary, "1"
 * performance or "2" instant. Later it replays them into a MessageManagerImpl. All table work runs
 * on one single-thread executor, so inserts and replays run one at a time in the order they were
 * submitted. When the table is empty, the replay asks the manager to send its own database
 * messages instead. If opening the database failed, every operation quietly does nothing.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valravia.hubble.sdk.MessageManagerImpl;
import com.valravia.hubble.sdk.greendao.gen.DaoMaster;
import com.valravia.hubble.sdk.greendao.gen.MessageCacheDao;
import com.valravia.hubble.sdk.greendao.helper.HubbleDatabaseOpenHelper;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.MessageCache;
import com.valravia.hubble.sdk.model.MessageCacheWrapper;
import com.valravia.hubble.sdk.model.MessageWrapper;
import com.valravia.hubble.sdk.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageCacheManager {

    private static final String DB = "hubble_cache_db";
    private SQLiteDatabase mDb;
    private MessageCacheDao mMessageCacheDao;
    /**
     * A process-wide instance created lazily with double-checked locking. The field is volatile so
     * other threads see a fully built object.
     */
    private static volatile MessageCacheManager sManager;
    private static final String TAG = "MessageCacheManager";
    private final ExecutorService mExecutorService;

    /**
     * Opening errors are caught and reported, which leaves mMessageCacheDao null; every queued
     * task checks for that before touching the table.
     */
    private MessageCacheManager(Context context) {
        // Used only through submit, so its single thread runs the tasks one after another in
        // order.
        mExecutorService = Executors.newSingleThreadScheduledExecutor();
        HubbleDatabaseOpenHelper devOpenHelper = new HubbleDatabaseOpenHelper(context, DB, null);
        try {
            mDb = devOpenHelper.getWritableDatabase();
            mMessageCacheDao = new DaoMaster(mDb).newSession().getMessageCacheDao();
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    public static MessageCacheManager getInstance(Context context) {
        if (null == sManager) {
            synchronized (MessageCacheManager.class) {
                if (null == sManager) {
                    // The first caller's application context is kept, and later calls ignore their
                    // context argument.
                    sManager = new MessageCacheManager(context.getApplicationContext());
                }
            }
        }
        return sManager;
    }

    public void saveMessage(Message message) {
        Logger.d(TAG, "saveMessage ordinary");
        saveMessage(message, "0");
    }

    public void savePerformanceMessage(Message message) {
        Logger.d(TAG, "saveMessage performance");
        saveMessage(message, "1");
    }

    /**
     * The type string is stored with the row, and on replay it decides which manager method
     * receives the message.
     */
    private void saveMessage(final Message message, final String type) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null == mMessageCacheDao) {
                        return;
                    }
                    // Failures while wrapping or inserting are caught and reported, and that
                    // message is then not cached.
                    MessageCacheWrapper messageCache = new MessageCacheWrapper(message, type);
                    mMessageCacheDao.insert(messageCache);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }
        });
    }

    public void saveInstantMessage(final Message message) {
        Logger.d(TAG, "saveMessage saveInstantMessage");
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null == mMessageCacheDao) {
                        return;
                    }
                    MessageCacheWrapper messageCache = new MessageCacheWrapper(message, "2");
                    mMessageCacheDao.insert(messageCache);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }
        });
    }

    public void sendCacheMessage(final MessageManagerImpl messageManager) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (null == mMessageCacheDao) {
                    return;
                }
                // Reads every cached row at once. Each row is deleted right after it is handed to
                // the manager, so if a step fails partway through, only the rows not yet handed
                // over stay in the table.
                List<MessageCache> messages = mMessageCacheDao.loadAll();
                Logger.d(TAG, "sendCacheMessage");
                if (null != messages && messages.size() > 0) {
                    for (MessageCache messageCache : messages) {
                        MessageWrapper message = new MessageWrapper(messageCache);
                        // Rows with any other type are not forwarded, but they are still deleted.
                        if ("0".equals(messageCache.getType())) {
                            messageManager.addMessage(message);
                            Logger.d(TAG, "sendCacheMessage ordinary");
                        } else if ("1".equals(messageCache.getType())) {
                            messageManager.sendPerformanceMessage(message);
                            Logger.d(TAG, "sendCacheMessage performance");
                        } else if ("2".equals(messageCache.getType())) {
                            messageManager.sendInstantMessage(message);
                            Logger.d(TAG, "sendCacheMessage instant");
                        }
                        mMessageCacheDao.delete(messageCache);
                    }
                }else{
                    // The manager sends its own stored messages only when nothing was cached; when
                    // cached rows are present, this step is skipped for that call.
                    messageManager.sendDBMessage();
                }
            }
        });
    }
}
