// Stand-in for React Native's com.facebook.react.bridge.NativeModule: a native module, found by JavaScript under getName().
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    default void initialize() {
    }

    default void invalidate() {
    }
}
