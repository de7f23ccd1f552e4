// Stand-in for React Native's com.facebook.react.bridge.Promise: how a native method answers a JavaScript call.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(String code, String message, Throwable throwable);

    void reject(Throwable throwable);

    @Deprecated
    void reject(String message);
}
