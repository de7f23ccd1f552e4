/*
 * Opens the writable "weishi_database" through WSSQLiteOpenHelper when constructed, wraps it in a
 * DaoMaster and starts a fresh DaoSession. Subclasses reach both through the public fields.
 */
package com.valravia.weishi.greendao.manager;

import android.content.Context;

import com.valravia.weishi.greendao.dao.DaoMaster;
import com.valravia.weishi.greendao.dao.DaoSession;

import java.lang.ref.WeakReference;

public abstract class BaseGreenDaoManager {

    public DaoMaster mDaoMaster;
    public DaoSession mDaoSession;

    private WeakReference<Context> mContextWeakReference;

    public BaseGreenDaoManager(Context context) {
        setContext(context);
        initDaoSession();
    }

    /**
     * 初始化获取Dao 对象
     */
    private void initDaoSession() {
        // The constructor must call setContext before this method, because getDaoMaster reads the
        // context from the weak reference.
        if (null == mDaoMaster) {
            mDaoMaster = getDaoMaster();
        }
        mDaoSession = mDaoMaster.newSession();
        // Clearing empties the new session's identity scope, so no cached entities carry over into
        // it.
        mDaoSession.clear();
    }

    private DaoMaster getDaoMaster() {
        WSSQLiteOpenHelper devOpenHelper = new WSSQLiteOpenHelper(mContextWeakReference.get(), "weishi_database", null);
        mDaoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
        return mDaoMaster;
    }

    /**
     * @param context 上下文
     * @description 设置上下文
     */
    private void setContext(Context context) {
        if (mContextWeakReference != null) {
            mContextWeakReference.clear();
            mContextWeakReference = null;
        }
        mContextWeakReference = new WeakReference<>(context);
    }
}
