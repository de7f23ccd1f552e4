/*
 * Minimal user model: a numeric id, which names the cache directory, and a settable token.
 */
package com.baijiahulian.android.base.user;

public interface UserInfo {
    long getUserId();

    void setToken(String token);

    String getToken();
}
