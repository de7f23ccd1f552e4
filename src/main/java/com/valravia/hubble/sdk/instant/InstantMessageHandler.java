/*
 * Stores instant messages in the greenDAO instant_message table and hands them out for upload. The
 * public methods other than transformMessage and recycle are synchronized on the handler, so
 * inserts, deletes and reads do not interleave. init must run first: it creates the record of
 * failed deletes and initialises DBManager, and without it failed deletes are not recorded. Ids
 * whose delete threw are saved there and deleted again at the start of the next getMessages. When
 * DBManager has no session, every database method does nothing.
 */
package com.valravia.hubble.sdk.instant;

import android.content.Context;

import com.valravia.hubble.sdk.IMessageHandler;
import com.valravia.hubble.sdk.Strategy;
import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.InstantMessageDao;
import com.valravia.hubble.sdk.mananger.DBManager;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.MessageSpHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class InstantMessageHandler implements IMessageHandler<InstantMessage, Message> {
    private static final String TAG = "InstantMessageHandler";
    private MessageSpHelper mSp;
    @Override
    public synchronized void init(Context context) {
        Logger.d(TAG,"init: ");
        mSp = MessageSpHelper.createInstantSp(context);
        DBManager.getInstance().init(context);
    }

    /**
     * Returns null while DBManager has no DaoSession; callers then skip their work without error.
     */
    private InstantMessageDao getDao(){
        DaoSession daoSession =  DBManager.getInstance().getDaoSession();
        if (daoSession != null){
            return daoSession.getInstantMessageDao();
        }
        return null;
    }

    @Override
    public synchronized void addMessage2DB(final  InstantMessage msg) {
        Logger.d(TAG,"addMessage2DB");
        InstantMessageDao instantMessageDao = getDao();
        if (instantMessageDao != null) {
            try {
                if (msg != null){
                    Logger.d(TAG,"start save DB："+msg.toString());
                    // insert returns the new row id; a negative value is reported with the
                    // message's idx.
                    long index = instantMessageDao.insert(msg);
                    if (index < 0) {
                        CrashHandler.report("插入数据失败 idx : " + msg.getIdx(), null);
                    }
                    Logger.d(TAG,"save DB success："+index);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                CrashHandler.report("Instant add db error",InstantHelper.getIdx(msg), e);
            }
        }

    }

    @Override
    public synchronized void delete(InstantMessage msg) {
        Logger.d(TAG,"delete single");
        InstantMessageDao instantMessageDao = getDao();
        if (instantMessageDao != null) {
            try {
                // hasKey only tells whether the message carries an id, so a message that was never
                // saved is skipped.
                if (instantMessageDao.hasKey(msg)) {
                    Logger.d(TAG,"start delete single");
                    instantMessageDao.deleteByKey(msg.getId());
                    Logger.d(TAG,"delete single success");
                }
            } catch (Exception e) {
                Logger.d(TAG,"delete failure");
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                CrashHandler.report("Instant delete db error", InstantHelper.getIdx(msg), e);
                if (mSp != null) {
                    // The id is kept so handleDeleteFailure can retry this delete before the next
                    // read.
                    mSp.saveDeleteFailure(new long[]{msg.getId()});
                }
            }
        }
    }

    @Override
    public synchronized void delete(List<InstantMessage> data) {
        Logger.d(TAG,"delete list");
        InstantMessageDao instantMessageDao = getDao();
        if (data != null) {
            try {
                Logger.d(TAG,"start delete list");
                for (InstantMessage msg : data){
                    // Each message is deleted in its own transaction; an exception stops the loop
                    // and leaves the later messages in place.
                    if (instantMessageDao != null&& instantMessageDao.hasKey(msg)){
                        instantMessageDao.deleteInTx(msg);
                    }
                }
                Logger.d(TAG,"delete list success");

            } catch (Exception e) {
                Logger.d(TAG,"delete list failure");
                e.printStackTrace();
                CrashReport.postCatchedException(new RuntimeException("Instant delete db error", e));
                CrashHandler.report("Instant delete db error", InstantHelper.getIdx(data), e);
                if (mSp != null) {
                    // Ids of the whole list are recorded, including any already deleted; the later
                    // retry deletes those again without effect.
                    mSp.saveDeleteFailure(InstantHelper.getMessageIds(data));
                }
            }
        }
    }

    @Override
    public InstantMessage transformMessage(Message data) {
        return new InstantMessageWrapper(data);
    }

    @Override
    public synchronized List<InstantMessage> getMessages() {
        // Pending deletes are retried first so messages that were already uploaded are not
        // returned again.
        handleDeleteFailure();
        InstantMessageDao instantMessageDao = getDao();
        if (instantMessageDao != null) {
            try {
                return instantMessageDao.loadAll();
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
        // Null, not an empty list, when there is no DAO or loading failed.
        return null;
    }

    @Override
    public synchronized List<InstantMessage> getEnableUploadMessages(Strategy config, List<InstantMessage> data) {
        // Copies data, which must not be null; with report count 3 and five messages, the first
        // three are returned as a view of the copy.
        List<InstantMessage> result = new ArrayList<>(data);
        if (result.size() > config.getReportCount()) {
            return result.subList(0, config.getReportCount()); //超过上报条数，则只上报部分从数据库中读取的数据
        }
        return result;
    }
    private synchronized void handleDeleteFailure() {
        Logger.d(TAG,"handleDeleteFailure");
        if (mSp == null) return;
        List<Long> failureMsg = mSp.getAllDeleteFailure();
        InstantMessageDao instantMessageDao = getDao();
        if (instantMessageDao != null) {
            try {
                // All recorded ids are deleted in one transaction, and the record is cleared only
                // after it succeeds, so a failure leaves them for the next attempt.
                instantMessageDao.deleteByKeyInTx(failureMsg);
                mSp.removeDeleteFailure();
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    @Override
    public void recycle() {

    }
}
