// Stand-in for Microsoft's com.microsoft.codepush.react.CodePush (React Native bundle updates from the CodePush
// server; not served). It keeps its deployment key and server; no update is ever downloaded here, so the bundle
// to load is always the one shipped in the app's assets.
package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class CodePush implements ReactPackage {
    private static CodePush sCurrentInstance;

    private final String mDeploymentKey;
    private final Context mContext;
    private final boolean mIsDebugMode;
    private final String mServerUrl;

    public CodePush(String deploymentKey, Context context, boolean isDebugMode, String serverUrl) {
        mDeploymentKey = deploymentKey;
        mContext = context.getApplicationContext();
        mIsDebugMode = isDebugMode;
        mServerUrl = serverUrl;
        sCurrentInstance = this;
    }

    public static String getJSBundleFile(String assetsBundleFileName) {
        if (sCurrentInstance == null) {
            throw new IllegalStateException("A CodePush instance has not been created yet.");
        }
        return "assets://" + assetsBundleFileName;
    }

    public boolean isDebugMode() {
        return mIsDebugMode;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
