/*
 * Builds a React context with only WSLoginPackage's modules and seeds a session cookie, then calls
 * setSignInToNative and signOut in that order. The user id is read from the JSON argument and
 * stays set after signOut, while signOut leaves the cookie as an empty string.
 */
package com.valravia.weishi.rn.wsLogin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.utils.CookieUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** JS session helpers: JS tells native the user, and signing out forgets the cookie. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WSLoginModuleTest {

    @Test
    public void jsSetsTheUserAndSignsOut() {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext ctx = new ReactApplicationContext(app);
        new WSLoginPackage().createNativeModules(ctx).forEach(ctx::addNativeModule);
        CookieUtil.setCookie(app, "_const_weishi_id_=s1");

        // The userId field of the JSON string becomes AppConstants.userId; the signOut after it
        // does not clear that value, as the assertion below shows.
        ctx.callNativeMethod("WSLoginModule", "setSignInToNative", "{\"userId\":\"u9\"}");
        ctx.callNativeMethod("WSLoginModule", "signOut");

        assertEquals("u9", AppConstants.userId);
        assertEquals("", CookieUtil.getCookie(app));
    }
}
