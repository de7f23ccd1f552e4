/*
 * Runs the upgrade check end to end under Robolectric, as JS would start it. The test starts the
 * local backend, sets the statistics SDK's deploy type to Test, initialises its API host, grants
 * storage permission and builds WSMainActivity. It then copies the backend's cookie and puts
 * WSCommonPackage's native modules into a React context resumed on that activity. All of this
 * happens before startUpgrade is called. It then polls for the offer dialog, checks the versions
 * that reached checkUpdate and showWindow, and accepts the offer.
 */
package com.valravia.weishi.upgrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.ReactApplicationContext;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.weishi.livelist.WSMainActivity;
import com.valravia.weishi.rn.wsCaptcha.WSCommonPackage;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.valravia.weishi.utils.CookieUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * JS asks the main screen to upgrade: the collector (the stand-in backend) knows 2.8.0, newer than 2.7.1, the
 * app host says to show it, the user is offered it and taking it starts the download of its APK.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

    @Test
    public void newerVersionIsOfferedAndItsApkDownloaded() throws Exception {
        StandInBackend backend = StandIn.start();
        // as the app sets it once the user has agreed (HubbleUtils)
        HubbleStatisticsSDK.hubbleDeployType = HubbleConstants.HubbleDeployType.Test;
        UrlConstants.initApiHost();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WSMainActivity main = Robolectric.buildActivity(WSMainActivity.class).setup().get();
        CookieUtil.setCookie(app, backend.app.cookie());
        ReactApplicationContext ctx = new ReactApplicationContext(app);
        new WSCommonPackage().createNativeModules(ctx).forEach(ctx::addNativeModule);
        ctx.onHostResume(main);

        ctx.callNativeMethod("WSCommonModule", "startUpgrade");
        // Waits at most 250 rounds, each idling the main looper and sleeping 20 ms (about 5 s).
        // The offer shows only after the backend has replied. The loop stops as soon as the latest
        // dialog is a MaterialDialog, so the cast below is safe only when that happened.
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("2.7.1", backend.last("/api/app/checkUpdate").param("version"));
        assertEquals("2.8.0", backend.last("m/sys/showWindow").param("appVersion"));
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本升级 V2.8.0", offer.getTitleView().getText().toString());
        // Accepting is expected to start a service, not an activity; getNextStartedService takes
        // the first service intent recorded by the shadow application.
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(backend.app.data.getAsJsonObject("version").get("url").getAsString(), download.getStringExtra("apk_url"));
    }
}
