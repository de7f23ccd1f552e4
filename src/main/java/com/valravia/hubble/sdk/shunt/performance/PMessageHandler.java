/*
 * Stores performance messages in a greenDAO table and reads them back for upload. init must run
 * first: it creates the MessageSpHelper that records ids whose deletion failed, and it initializes
 * DBManager. All DAO access goes through getDao, which returns null when DBManager has no session,
 * and inserts, reads and deletes then do nothing. A failed delete saves its ids in mSp, and the
 * next getMessages deletes them in one transaction before loading, so those rows are not read
 * again. Most public methods synchronize on the handler instance; transformMessage and recycle do
 * not.
 */
package com.valravia.hubble.sdk.shunt.performance;

import android.content.Context;

import com.valravia.hubble.sdk.IMessageHandler;
import com.valravia.hubble.sdk.Strategy;
import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.PerformanceMsgDao;
import com.valravia.hubble.sdk.mananger.DBManager;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.MessageSpHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class PMessageHandler implements IMessageHandler<PerformanceMsg, Message> {

    private static final String TAG = "PMessageHandler";
    private MessageSpHelper mSp;

    @Override
    public synchronized void init(Context context) {
        Logger.d(TAG, "init: ");
        mSp = MessageSpHelper.createPerformanceSp(context);
        DBManager.getInstance().init(context);
    }

    /**
     * Looked up on each call rather than cached, so it reflects DBManager's current session.
     */
    private PerformanceMsgDao getDao() {
        DaoSession daoSession = DBManager.getInstance().getDaoSession();
        if (daoSession != null) {
            return daoSession.getPerformanceMsgDao();
        }
        return null;
    }

    @Override
    public synchronized void addMessage2DB(PerformanceMsg msg) {
        PerformanceMsgDao dao = getDao();
        if (dao != null) {
            try {
                // An insert failure is only reported; the message is dropped and the caller is not
                // told.
                dao.insert(msg);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                CrashHandler.report("性能上报DB添加异常", PerformanceHelper.getIdx(msg), e);
            }
        }
    }

    @Override
    public PerformanceMsg transformMessage(Message msg) {
        // Copies the fields of msg into a new entity; its id stays null.
        return new PerformanceMsgWrapper(msg);
    }

    @Override
    public synchronized List<PerformanceMsg> getMessages() {
        PerformanceMsgDao dao = getDao();
        // Purges ids left by earlier failed deletes before reading. This returns null both when no
        // DAO exists and when loading throws.
        handleDeleteFailure();
        if (dao != null) {
            try {
                return dao.loadAll();
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }

        return null;
    }

    @Override
    public synchronized List<PerformanceMsg> getEnableUploadMessages(Strategy strategy, List<PerformanceMsg> messages) {
        // The copy means the returned sublist does not share structure with the caller's list. For
        // example, 50 messages with a report count of 20 give the first 20, and 12 messages give
        // all 12.
        List<PerformanceMsg> uploads = new ArrayList<>(messages);
        int size = uploads.size();
        int maxSize = strategy.getReportCount();
        if (size > maxSize) {
            // fromIndex, low endpoint (inclusive) of the subList
            // toIndex,   high endpoint (exclusive) of the subList
            return uploads.subList(0, maxSize);
        } else {
            return uploads;
        }
    }

    @Override
    public void recycle() {

    }

    private synchronized void handleDeleteFailure() {
        // On success the saved failure list is cleared. If the delete throws, the list stays saved
        // and is tried again on the next getMessages.
        List<Long> ids = mSp.getAllDeleteFailure();
        PerformanceMsgDao dao = getDao();
        if (dao != null) {
            try {
                dao.deleteByKeyInTx(ids);
                mSp.removeDeleteFailure();
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    @Override
    public synchronized void delete(PerformanceMsg message) {
        if (message == null) {
            return;
        }

        PerformanceMsgDao dao = getDao();
        if (dao != null) {
            try {
                // hasKey skips entities without a key. On failure the single id is queued for
                // handleDeleteFailure.
                if (dao.hasKey(message)) {
                    dao.deleteByKey(message.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                CrashHandler.report("性能上报DB删除异常", PerformanceHelper.getIdx(message), e);

                if (mSp != null) {
                    mSp.saveDeleteFailure(new long[]{message.getId().longValue()});
                }
            }
        }
    }

    /**
     * 删除一组数据
     */
    @Override
    public synchronized void delete(List<PerformanceMsg> messages) {
        // Without init there is nowhere to record failures, so nothing is deleted at all.
        if (mSp == null) {
            return;
        }

        PerformanceMsgDao dao = getDao();
        if (messages != null) {
            try {
                // Each entity is deleted in its own transaction. An exception stops the loop, and
                // every id in the list is saved for a later retry, including ids already deleted.
                for (PerformanceMsg message : messages) {
                    if (dao != null && dao.hasKey(message)) {
                        dao.deleteInTx(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                CrashHandler.report("性能上报DB删除异常", PerformanceHelper.getIdx(messages), e);
                if (mSp != null) {
                    mSp.saveDeleteFailure(PerformanceHelper.getMessageIds(messages));
                }
            }
        }
    }
}
