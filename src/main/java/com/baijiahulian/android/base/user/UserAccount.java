/*
 * Defines the account API and hands out one lazily created UserAccountImpl, guarded by
 * double-checked locking on the volatile sUserAccount. Login state changes are published as
 * UserAccountState values through subscribeUserAccount.
 */
package com.baijiahulian.android.base.user;

import android.content.Context;

import com.baijiahulian.android.base.cache.CacheManager;
import com.baijiahulian.android.base.share.ShareManager;

import rx.Observable;

public abstract class UserAccount {
    public static final int CODE_USER_LOGOUT = -2;

    public static UserAccount getInstance() {
        if (sUserAccount == null) {
            synchronized (UserAccount.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (sUserAccount == null) {
                    sUserAccount = new UserAccountImpl();
                }
            }
        }
        return sUserAccount;
    }

    private static volatile UserAccount sUserAccount;

    public void logout() {
        // -2 equals CODE_USER_LOGOUT, which TipUtil.showErrorWithBeLogout treats as a normal
        // logout and shows no error tip for.
        logout(-2, "logout");
    }

    public abstract CacheManager getCacheManager();

    public abstract UserInfo getCurrentUser();

    public abstract boolean isLogin();

    public abstract ShareManager getShareManager();

    public abstract void initialize(Context context, Class<? extends UserInfo> clazz);

    public abstract void loginWithUserInfo(UserInfo userInfo);

    public abstract void logout(int code, String reason);

    protected UserAccount() {

    }

    public abstract Observable<UserAccount.UserAccountState> subscribeUserAccount();

    /**
     * The constants are shared singletons with a mutable code and reason. A setCode or setReason
     * on LOGOUT is seen by every later reader of LOGOUT.
     */
    public enum UserAccountState {
        INIT(-1, "init"),
        LOGIN(0, "login"),
        LOGOUT(-2, "logout");

        private int code;

        private String reason;

        UserAccountState(int code, String reason) {
            this.code = code;
            this.reason = reason;
        }

        public int getCode() {
            return code;
        }

        public String getReason() {
            return reason;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setReason(String stateString) {
            this.reason = stateString;
        }
    }
}
