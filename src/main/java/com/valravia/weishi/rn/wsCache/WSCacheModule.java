/*
 * Registers a React Native module exposed to JavaScript as WSCacheModule, keeping its application
 * context and offering a clear method.
 */
package com.valravia.weishi.rn.wsCache;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class WSCacheModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;

    WSCacheModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "WSCacheModule";
    }

    /**
     * The annotation makes clear callable from JavaScript, with no return value.
     */
    @ReactMethod
    public void clear() {
    }

}
