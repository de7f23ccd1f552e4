/*
 * Keeps playback history records keyed by room number, and lets callers look them up or delete
 * them. Every call reaches the LiveBackHistoryDao through the GreenDaoManager singleton, and the
 * constructor sets that singleton's context, so a manager is created before the other calls.
 * saveOrUpload inserts a record for a room it has not seen. For a known room, it copies the new
 * progress onto the stored record only when the new play time is later. delete removes all
 * records, or only those matching a course or room number.
 */
package com.dralania.liveback.ui.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralania.liveback.ui.greendao.gen.LiveBackHistoryDao;
import com.dralania.liveback.ui.model.LiveBackHistory;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 直播回放历史记录管理者，含增删改查相关接口
 * 
 */
public class LiveBackPlayHistoryManager {
    
    public LiveBackPlayHistoryManager(Context context) {
        GreenDaoManager.getInstance().setContext(context);
    }
    
    /**
     * 保存或是更新历史播放记录
     * 
     * @param history 待保存的历史播放记录
     */
    public void saveOrUpload(LiveBackHistory history) {
        if (history == null) {
            return;
        }
        
        LiveBackHistoryDao historyDao = getDao();
        // The lookup uses roomNo only, and the stored record's roomNo and courseNo are never
        // changed here.
        LiveBackHistory queryResult = query(history.roomNo);
        if (queryResult == null) {
            // save inserts when history has no id, and updates the row with that id otherwise.
            historyDao.save(history);
        } else {
            // Only a strictly later playTime is written. For example, if the stored value is 1000
            // and the incoming one is 900 or 1000, nothing is written.
            if(history.playTime > queryResult.playTime) {
                queryResult.playTime = history.playTime;
                queryResult.position = history.position;
                queryResult.duration = history.duration;
                historyDao.update(queryResult);
            }
        }
    }

    /**
     * 根据房间号查询历史播放记录
     * 
     * @param roomNo 房间号
     * @return 历史播放记录，未找到为空
     */
    public LiveBackHistory query(String roomNo) {
        LiveBackHistory queryResult = null;
        // If several rows share a room number, the first one in the list is returned.
        List<LiveBackHistory> queryResultList = getDao().queryBuilder()
                .where(LiveBackHistoryDao.Properties.RoomNo.eq(roomNo))
                .list();
        if (queryResultList != null && queryResultList.size() > 0) {
            queryResult = queryResultList.get(0);
        }
        return queryResult;
    }

    /**
     * 删除历史播放记录
     * 
     * @param deleteType 删除方式，包括删除所有，按课程删除，按房间号删除，需要注意的是，当{@link LiveBackHistory}的CourseNo字段为空时，无法看按课程删除的方式删除
     * @param number 删除方式所对应的编号，比如按课程删除就是courseNo，按房间号删除就是roomNo
     */
    public void delete(PlayHistoryDeleteType deleteType, String number) {
        // A null deleteType throws a NullPointerException at this switch.
        switch (deleteType) {
        case All:
            getDao().deleteAll();
            break;
        case ByCourseNumber:
            // A null or empty number only logs and deletes nothing, so a missing number never
            // widens the delete.
            if (TextUtils.isEmpty(number)) {
                Log.e("LiveBackSdk", "delete history failed! deleteType=" + deleteType + ", number is null");
                break;
            }
            delete(LiveBackHistoryDao.Properties.CourseNo.eq(number));
            break;
        case ByRoomNumber:
            if (TextUtils.isEmpty(number)) {
                Log.e("LiveBackSdk", "delete history failed! deleteType=" + deleteType + ", number is null");
                break;
            }
            delete(LiveBackHistoryDao.Properties.RoomNo.eq(number));
            break;
        default:
            Log.e("LiveBackSdk", "delete history failed! deleteType=" + deleteType + ", number=" + number);
            break;
        }
    }
    /**
     * 直播回放历史记录删除方式。删除所有或是按照课程编号删除或是按照房间号删除
     * 
     */
    public enum PlayHistoryDeleteType {
        All, ByCourseNumber, ByRoomNumber 
    }
    
    private void delete(WhereCondition where) {
        LiveBackHistoryDao dao = getDao();
        // Matching rows are loaded first and then deleted in one transaction, and an empty match
        // deletes nothing.
        dao.deleteInTx(dao.queryBuilder().where(where).list());
    }
    
    private LiveBackHistoryDao getDao() {
        return GreenDaoManager.getInstance().getDaoSession().getLiveBackHistoryDao();
    }
}
