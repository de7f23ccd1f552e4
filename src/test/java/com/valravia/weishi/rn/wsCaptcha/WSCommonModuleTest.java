/*
 * Calls WSCommonModule's JS-facing methods through a React context built in the test, holding
 * every module of WSCommonPackage, with a plain Activity resumed as its host. Each test checks
 * only how a call settles its promise: captcha requests reject both with a live host and after the
 * host is destroyed, device info resolves to a JSON string with version, AppDevelopType and
 * deviceId, and launch params with an empty key reject.
 */
package com.valravia.weishi.rn.wsCaptcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WSCommonModuleTest {

    private ReactApplicationContext newContext() {
        ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Registers the modules through the package, the same way the app gets them, so the module
        // is found by its name "WSCommonModule".
        new WSCommonPackage().createNativeModules(ctx).forEach(ctx::addNativeModule);
        // Resuming a real activity gives the modules a current activity; the second test then
        // takes it away.
        ctx.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        return ctx;
    }

    @Test
    public void captchaThatCannotBeVerifiedRejectsJs() {
        ReactApplicationContext ctx = newContext();
        PromiseImpl promise = new PromiseImpl();

        ctx.callNativeMethod("WSCommonModule", "getVerifyCode", promise);
        // Idling runs any work the call posted to the main thread before the promise is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(promise.isRejected());
    }

    @Test
    public void captchaAskedWithNoScreenLeftRejectsJs() {
        ReactApplicationContext ctx = newContext();
        // After onHostDestroy the context has no host activity to show a captcha in.
        ctx.onHostDestroy(); // the React screen has gone
        PromiseImpl promise = new PromiseImpl();

        ctx.callNativeMethod("WSCommonModule", "getVerifyCode", promise);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(promise.isRejected());
    }

    @Test
    public void jsGetsTheAppVersionAndADeviceIdKey() throws Exception {
        ReactApplicationContext ctx = newContext();
        PromiseImpl promise = new PromiseImpl();

        ctx.callNativeMethod("WSCommonModule", "getDeviceIdAndAppVersion", promise);

        // The result is a JSON string, not a React map, so it is parsed with org.json.
        JSONObject info = new JSONObject((String) promise.getValue());
        assertEquals("2.7.1", info.getString("version"));
        assertEquals("release", info.getString("AppDevelopType"));
        assertTrue(info.has("deviceId"));
    }

    @Test
    public void launchParamWithoutKeyIsRefused() {
        ReactApplicationContext ctx = newContext();
        PromiseImpl promise = new PromiseImpl();

        // An empty key with an empty JSON object as its value.
        ctx.callNativeMethod("WSCommonModule", "setH5Params", "", "{}", promise);

        assertTrue(promise.isRejected());
    }
}
