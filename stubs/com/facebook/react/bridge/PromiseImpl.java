// Stand-in for React Native's com.facebook.react.bridge.PromiseImpl, the Promise the bridge hands to a native
// method. With no JavaScript here it keeps what the method settled it with, for the caller playing JavaScript.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private boolean mResolved;
    private boolean mRejected;
    private Object mValue;
    private String mCode;
    private String mMessage;
    private Throwable mThrowable;

    @Override
    public void resolve(Object value) {
        mResolved = true;
        mValue = value;
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable == null ? null : throwable.getMessage(), throwable);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        mRejected = true;
        mCode = code;
        mMessage = message;
        mThrowable = throwable;
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, throwable);
    }

    @Override
    public void reject(String message) {
        reject(null, message, null);
    }

    public boolean isResolved() {
        return mResolved;
    }

    public boolean isRejected() {
        return mRejected;
    }

    /** What resolve was called with. */
    public Object getValue() {
        return mValue;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }
}
