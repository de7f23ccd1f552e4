// Stand-in for React Native's com.facebook.react.modules.core.DefaultHardwareBackBtnHandler: the activity's own back handling.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
