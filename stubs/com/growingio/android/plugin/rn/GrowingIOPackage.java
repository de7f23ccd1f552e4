// Stand-in for GrowingIO's React Native plugin package com.growingio.android.plugin.rn.GrowingIOPackage (not served).
// Its tracking module only feeds the analytics SDK, which sends nothing here, so it gives no modules.
package com.growingio.android.plugin.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class GrowingIOPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
