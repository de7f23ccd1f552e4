/*
 * Holds one connection error as a code, reason and cause; clean resets a reused instance to the
 * same defaults a new one starts with.
 */
package com.callaria.network.helpers;

public class ConnectionError {

    public Integer mCode = -9999;
    public String  mReason = null;
    public Throwable mT = null;

    public ConnectionError() {

    }

    public ConnectionError(Integer code, String reason, Throwable T) {
        this.mCode = code;
        this.mReason = reason;
        this.mT = T;
    }

    public void clean() {
        mCode = -9999;
        mReason = null;
        mT = null;
    }
}
