/*
 * Gives React Native one WSLoginModule, created for the passed context on each createNativeModules
 * call and returned in an immutable single-element list, plus an immutable empty view manager
 * list.
 */
package com.valravia.weishi.rn.wsLogin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers WSLoginModule with React Native; it has no views.
 */
public class WSLoginPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new WSLoginModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
