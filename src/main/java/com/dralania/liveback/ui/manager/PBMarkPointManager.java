/*
 * Saves, deletes and queries PBMarkPoint rows, fetching the PBMarkPointDao from the
 * GreenDaoManager singleton on each call. The constructor sets that singleton's context, so a
 * manager is created before the other calls. Queries select by video id or by any WhereCondition
 * the caller passes, and getMarkPointDao exposes the DAO for custom queries.
 */
package com.dralania.liveback.ui.manager;

import android.content.Context;

import com.dralania.liveback.ui.greendao.gen.PBMarkPointDao;
import com.dralania.liveback.ui.model.PBMarkPoint;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 直播回放记录点的管理类基类，含增删改查相关接口
 * 
 */

public class PBMarkPointManager {

    public PBMarkPointManager(Context context) {
        GreenDaoManager.getInstance().setContext(context);
    }

    /**
     * 保存标记点
     *
     * @param markPoint
     */
    public void savePoint(PBMarkPoint markPoint) {
        // A null point is ignored and nothing is written.
        if (markPoint != null) {
            GreenDaoManager.getInstance().getDaoSession().getPBMarkPointDao().save(markPoint);
        }
    }

    /**
     * 删除标记点
     *
     * @param id
     */
    public void deletePoint(Long id) {
        PBMarkPointDao markPointDao = GreenDaoManager.getInstance().getDaoSession().getPBMarkPointDao();
        // Removes the row whose primary key equals id.
        markPointDao.deleteByKey(id);
    }

    /**
     * 根据点播id查询所有标记点信息
     *
     * @param videoId
     * @return
     */
    public List<PBMarkPoint> queryPoint(Long videoId) {
        // Returns every mark point whose VideoId equals videoId, as a list built by the query.
        return getMarkPointDao().queryBuilder().where(PBMarkPointDao.Properties.VideoId.eq(videoId)).list();
    }

    /**
     * 删除
     * @param where
     */
    public void delete(WhereCondition where) {
        PBMarkPointDao markPointDao = GreenDaoManager.getInstance().getDaoSession().getPBMarkPointDao();
        // Loads every row matching the caller's condition, then deletes them in one transaction.
        // An empty match deletes nothing.
        markPointDao.deleteInTx(markPointDao.queryBuilder().where(where).list());
    }

    /**
     *
     * 使用示例：
     * <pre>
     * <code>
     * getMarkPointDao().queryBuilder().where().list();
     * ...
     * </code>
     * </pre>
     *
     * @return
     */
    public PBMarkPointDao getMarkPointDao() {
        return GreenDaoManager.getInstance().getDaoSession().getPBMarkPointDao();
    }
}
