/*
 * Emits a named string event to JavaScript through the React Native device event emitter, using a
 * context that WSCommonModule stores statically.
 */
package com.valravia.weishi.rn;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RNMessageUtil {

    public static ReactContext mContext;

    public void sendEvent(String eventName, String params) {
        // Events are dropped silently until a context has been set.
        if (null == mContext) {
            return;
        }
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
