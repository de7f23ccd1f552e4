package com.valravia.weishi.rn.wsPay;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WSPayModuleTest {

    private ReactApplicationContext newContext() {
        ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ctx.addNativeModule(new WSPayModule(ctx));
        ctx.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        return ctx;
    }

    @Test
    public void aliPayReportsTheUnpaidResultToJs() throws Exception {
        ReactApplicationContext ctx = newContext();
        PromiseImpl promise = new PromiseImpl();

        ctx.callNativeMethod("WSPayModule", "aliPay", "{\"orderNo\":\"7\"}", promise);

        assertEquals("success", promise.getValue());
        List<DeviceEventManagerModule.Event> events = ctx.getEmittedEvents();
        assertEquals(1, events.size());
        assertEquals("payStatusChanged", events.get(0).eventName);
        assertEquals("4000", new JSONObject((String) events.get(0).data).getString("resultStatus"));
    }

    @Test
    public void aliPayWithoutOrderRejectsAndPaysNothing() {
        ReactApplicationContext ctx = newContext();
        PromiseImpl promise = new PromiseImpl();

        ctx.callNativeMethod("WSPayModule", "aliPay", null, promise);

        assertTrue(promise.isRejected());
        assertEquals("0", promise.getCode());
        assertTrue(ctx.getEmittedEvents().isEmpty());
    }
}
