// Stand-in for React Native's generated com.facebook.react.PackageList: the packages autolinked from the app's
// JavaScript dependencies. Of those, only the gzip library's package (com.reactlibrary) is in the sources; the
// list is open to additions.
package com.facebook.react;

import android.app.Application;

import com.reactlibrary.GzipPackage;

import java.util.ArrayList;
import java.util.Arrays;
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
        return new ArrayList<>(Arrays.<ReactPackage>asList(new GzipPackage()));
    }
}
