/*
 * Holds the one DAO for VideoDownLoadModel over a database. The constructor clones the shared
 * DaoConfig, so this session gets its own identity scope of the given type. It then builds the DAO
 * bound to this session and registers it, so the base class's generic entity calls route to it.
 */
package com.valravia.weishi.greendao.dao;

import com.valravia.weishi.model.VideoDownLoadModel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig videoDownLoadModelDaoConfig;

    private final VideoDownLoadModelDao videoDownLoadModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        videoDownLoadModelDaoConfig = daoConfigMap.get(VideoDownLoadModelDao.class).clone();
        videoDownLoadModelDaoConfig.initIdentityScope(type);

        videoDownLoadModelDao = new VideoDownLoadModelDao(videoDownLoadModelDaoConfig, this);

        registerDao(VideoDownLoadModel.class, videoDownLoadModelDao);
    }
    
    public void clear() {
        // Empties this session's identity scope, so later loads read fresh entities from the
        // database.
        videoDownLoadModelDaoConfig.clearIdentityScope();
    }

    public VideoDownLoadModelDao getVideoDownLoadModelDao() {
        return videoDownLoadModelDao;
    }

}
