package com.valravia.weishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.growingio.android.sdk.collection.GrowingIO;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.valravia.weishi.utils.DeployUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestHostApp.class)
public class AppTest {

    @Test
    public void onCreateSetsUpTheAppAndItsReactHost() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        // initDeploy read the stored deploy setting; initChannel stored the manifest's channel
        assertEquals(AppConstants.DeployType.Test, DeployUtil.getDeployType());
        assertEquals("http://127.0.0.1:8080/", AppConstants.getBaseUrl());
        assertEquals("weishi", app.getSharedPreferences("APP_CONSTANT", Context.MODE_PRIVATE).getString("CHANNEL", null));
        // no agreement yet: analytics started without data collection
        assertFalse(GrowingIO.getInstance().isDataCollectEnabled());
        // checkFirstIn, the last step of initOthers, ran
        assertEquals("2.7.1", SharedPreferencesUtil.getInstance().getString(app, "old_version_name", " "));

        // the React host was built from the packages App lists; each gives its module to JavaScript
        ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
        assertTrue(app.getReactNativeHost().getUseDeveloperSupport());
        manager.createReactContextInBackground();
        ReactContext reactContext = manager.getCurrentReactContext();
        for (String module : new String[]{"WSDownloadModule", "WSLiveModule", "WSLoginModule", "WSCacheModule",
                "WSCommonModule", "WSPayModule", "RNDefaultPreference", "RCTWeChat", "Gzip"}) {
            assertNotNull(module, reactContext.getNativeModule(module));
        }
        // JavaScript's preference module writes the file that the agreement check reads
        PromiseImpl promise = new PromiseImpl();
        reactContext.callNativeMethod("RNDefaultPreference", "set", "user_agreement_status", "1", promise);
        assertTrue(promise.isResolved());
        assertEquals("1", app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString("user_agreement_status", null));
    }
}
