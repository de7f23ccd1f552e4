// Stand-in for React Native's generated com.facebook.react.PackageList: the packages autolinked from the app's
// JavaScript dependencies. None of them is served here, so the list starts empty (and stays open to additions).
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
    private final Application application;

    public PackageList(ReactNativeHost reactNativeHost) {
        this(reactNativeHost.getApplication());
    }

    public PackageList(Application application) {
        this.application = application;
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
