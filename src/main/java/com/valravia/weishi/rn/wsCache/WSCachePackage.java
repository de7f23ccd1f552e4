/*
 * Gives React Native one WSCacheModule, created anew for the passed context whenever
 * createNativeModules runs and returned in an immutable single-element list, plus an immutable
 * empty view manager list.
 */
package com.valravia.weishi.rn.wsCache;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers WSCacheModule with React Native; it has no views.
 */
public class WSCachePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new WSCacheModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
