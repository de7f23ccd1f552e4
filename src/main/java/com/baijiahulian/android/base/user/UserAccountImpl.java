/*
 * Keeps the current user and saves the last logged-in user in the global CacheManager, so a later
 * initialize can restore it. A separate per-user CacheManager points at a directory named after
 * the user id. A placeholder user with id -9999 stands for logged out. Login, restore and logout
 * each switch that directory and then push a state into the SubscribeObject that
 * subscribeUserAccount exposes.
 */
package com.baijiahulian.android.base.user;

import android.content.Context;

import com.baijiahulian.android.base.cache.CacheManager;
import com.baijiahulian.android.base.share.ShareManager;
import com.baijiahulian.android.base.utils.SubscribeObject;

import rx.Observable;

class UserAccountImpl extends UserAccount {
    private static final String LAST_LOGIN_USER = "LAST_LOGIN_USER_ACCOUNT";

    /**
     * Placeholder for no user. isLogin compares against this exact instance, so any real user
     * object counts as logged in.
     */
    private static final UserInfo UnknownUser = new UserInfo() {

        private String token = "";

        @Override
        public long getUserId() {
            return -9999;
        }

        @Override
        public void setToken(String token) {
            this.token = token;
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "UnKnown User " + getUserId();
        }

        @Override
        public boolean equals(Object o) {
            return getUserId() == ((UserInfo)o).getUserId();
        }
    };

    private SubscribeObject<UserAccountState> mStateSubscribeObject;

    private UserInfo mCurrentUserInfo;

    private volatile CacheManager mCacheManager;

    protected UserAccountImpl() {
        mStateSubscribeObject = new SubscribeObject<>(UserAccountState.INIT);
        mCurrentUserInfo = UnknownUser;
    }

    @Override
    public void initialize(Context context, Class<? extends UserInfo> clazz) {
        // The global CacheManager is set up first because the restore below reads the saved user
        // from it.
        CacheManager.getInstance().initialize(context);
        CacheManager.getInstance().setCacheDir(context.getPackageName());

        getCacheManager().initialize(context);
        // Before any restore, the per-user cache points at the placeholder's directory, "-9999".
        getCacheManager().setCacheDir(String.valueOf(mCurrentUserInfo.getUserId()));

        // A user saved by loginWithUserInfo and not removed by logout becomes current, and LOGIN
        // is pushed. Otherwise the state stays INIT.
        UserInfo lastUser = CacheManager.getInstance().getModel(LAST_LOGIN_USER, clazz);
        if(lastUser != null){
            mCurrentUserInfo = lastUser;

            getCacheManager().setCacheDir(String.valueOf(mCurrentUserInfo.getUserId()));

            mStateSubscribeObject.setParameter(UserAccountState.LOGIN);
        }
    }

    @Override
    public void loginWithUserInfo(UserInfo loginInfo) {
        // Saving first means that initialize, run after a restart, restores this user.
        CacheManager.getInstance().putModel(LAST_LOGIN_USER, loginInfo);
        mCurrentUserInfo = loginInfo;

        getCacheManager().setCacheDir(String.valueOf(mCurrentUserInfo.getUserId()));

        mStateSubscribeObject.setParameter(UserAccountState.LOGIN);
    }

    @Override
    public void logout(int code, String reason) {
        mCurrentUserInfo = UnknownUser;

        getCacheManager().setCacheDir(String.valueOf(mCurrentUserInfo.getUserId()));

        CacheManager.getInstance().remove(LAST_LOGIN_USER);

        // This mutates the shared LOGOUT constant, so its code and reason stay as set here until
        // the next logout.
        UserAccountState state = UserAccountState.LOGOUT;
        state.setCode(code);
        state.setReason(reason);
        mStateSubscribeObject.setParameter(state);
    }

    @Override
    public Observable<UserAccountState> subscribeUserAccount() {
        // Subscribers get only later changes; the current state is not replayed on subscribe.
        return mStateSubscribeObject.newObservableOfParameterChanged();
    }

    @Override
    public UserInfo getCurrentUser() {
        return mCurrentUserInfo;
    }

    @Override
    public boolean isLogin() {
        return mCurrentUserInfo != UnknownUser;
    }

    @Override
    public ShareManager getShareManager() {
        return null;
    }

    @Override
    public CacheManager getCacheManager() {
        if (mCacheManager == null) {
            mCacheManager = new CacheManager();
        }
        return mCacheManager;
    }
}
