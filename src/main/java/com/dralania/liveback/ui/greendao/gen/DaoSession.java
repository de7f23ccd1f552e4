/*
 * Builds one greenDAO session over a database, and that session owns the DAOs for playback history
 * and mark points. The constructor takes each DAO's config from the shared map and clones it. It
 * gives each clone an identity scope of the requested type, builds the DAO around it and registers
 * the DAO under its entity class, so generic session calls can find it. clear() empties both
 * identity scopes, and the getters hand out the DAOs built here.
 */
package com.dralania.liveback.ui.greendao.gen;

import com.dralania.liveback.ui.model.LiveBackHistory;
import com.dralania.liveback.ui.model.PBMarkPoint;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 管理所有数据库的访问
 * 
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig liveBackHistoryDaoConfig;
    private final DaoConfig pBMarkPointDaoConfig;

    private final LiveBackHistoryDao liveBackHistoryDao;
    private final PBMarkPointDao pBMarkPointDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session instead
        // of shared through the map. If the map has no entry for the DAO class, this line throws a
        // NullPointerException.
        liveBackHistoryDaoConfig = daoConfigMap.get(LiveBackHistoryDao.class).clone();
        liveBackHistoryDaoConfig.initIdentityScope(type);

        pBMarkPointDaoConfig = daoConfigMap.get(PBMarkPointDao.class).clone();
        pBMarkPointDaoConfig.initIdentityScope(type);

        liveBackHistoryDao = new LiveBackHistoryDao(liveBackHistoryDaoConfig, this);
        pBMarkPointDao = new PBMarkPointDao(pBMarkPointDaoConfig, this);

        registerDao(LiveBackHistory.class, liveBackHistoryDao);
        registerDao(PBMarkPoint.class, pBMarkPointDao);
    }
    
    /**
     * Drops the cached entities so later reads load them again from the database. No rows are
     * changed.
     */
    public void clear() {
        liveBackHistoryDaoConfig.clearIdentityScope();
        pBMarkPointDaoConfig.clearIdentityScope();
    }

    public LiveBackHistoryDao getLiveBackHistoryDao() {
        return liveBackHistoryDao;
    }

    public PBMarkPointDao getPBMarkPointDao() {
        return pBMarkPointDao;
    }

}
