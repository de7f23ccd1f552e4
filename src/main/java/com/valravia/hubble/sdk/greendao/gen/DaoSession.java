/*
 * Gives one unit of work its own DAO for each of the four entity types. The constructor clones
 * each config from the master's map so this session's identity cache is kept apart from other
 * sessions. It then builds each DAO on its clone and registers it under its entity class, so the
 * inherited generic entity methods can find the right DAO. clear empties all four identity caches,
 * so later loads go back to the database.
 */
package com.valravia.hubble.sdk.greendao.gen;

import com.valravia.hubble.sdk.instant.InstantMessage;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.MessageCache;
import com.valravia.hubble.sdk.shunt.performance.PerformanceMsg;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig instantMessageDaoConfig;
    private final DaoConfig performanceMsgDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig messageCacheDaoConfig;

    private final InstantMessageDao instantMessageDao;
    private final PerformanceMsgDao performanceMsgDao;
    private final MessageDao messageDao;
    private final MessageCacheDao messageCacheDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // A DAO class missing from the map yields null here and clone throws. Cloning keeps the
        // master's shared config free of this session's cache.
        instantMessageDaoConfig = daoConfigMap.get(InstantMessageDao.class).clone();
        // The type chosen by the master decides whether this session caches entities by key.
        instantMessageDaoConfig.initIdentityScope(type);

        performanceMsgDaoConfig = daoConfigMap.get(PerformanceMsgDao.class).clone();
        performanceMsgDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        messageCacheDaoConfig = daoConfigMap.get(MessageCacheDao.class).clone();
        messageCacheDaoConfig.initIdentityScope(type);

        // Each DAO is built on its own cloned config and is given this session.
        instantMessageDao = new InstantMessageDao(instantMessageDaoConfig, this);
        performanceMsgDao = new PerformanceMsgDao(performanceMsgDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        messageCacheDao = new MessageCacheDao(messageCacheDaoConfig, this);

        // Maps each entity class to its DAO, which lets inherited session methods such as insert
        // and load work from an entity object alone.
        registerDao(InstantMessage.class, instantMessageDao);
        registerDao(PerformanceMsg.class, performanceMsgDao);
        registerDao(Message.class, messageDao);
        registerDao(MessageCache.class, messageCacheDao);
    }
    
    /**
     * Only the caches are emptied; rows in the database and entity objects already held by callers
     * are untouched.
     */
    public void clear() {
        instantMessageDaoConfig.clearIdentityScope();
        performanceMsgDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        messageCacheDaoConfig.clearIdentityScope();
    }

    public InstantMessageDao getInstantMessageDao() {
        return instantMessageDao;
    }

    public PerformanceMsgDao getPerformanceMsgDao() {
        return performanceMsgDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public MessageCacheDao getMessageCacheDao() {
        return messageCacheDao;
    }

}
