/*
 * Checks WSPayModule's aliPay entry in a context holding only that module, and WebServer's
 * pay-token request against the backend. aliPay resolves "success" and reports the payment result
 * to JS as one payStatusChanged event; with a null order it rejects with code "0" and emits
 * nothing. The token test switches to the Test deploy type so WebServer talks to the backend,
 * waits for the callback, and restores Product in a finally block.
 */
package com.valravia.weishi.rn.wsPay;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.model.WXPayModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.utils.HttpCallbackListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WSPayModuleTest {

    private ReactApplicationContext newContext() {
        ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Adds the module directly, without a package, so it is the only native module in this
        // context.
        ctx.addNativeModule(new WSPayModule(ctx));
        ctx.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        return ctx;
    }

    @Test
    public void aliPayReportsTheUnpaidResultToJs() throws Exception {
        ReactApplicationContext ctx = newContext();
        PromiseImpl promise = new PromiseImpl();

        ctx.callNativeMethod("WSPayModule", "aliPay", "{\"orderNo\":\"7\"}", promise);

        // The promise only says the call went through; the payment outcome goes to JS separately
        // as an event.
        assertEquals("success", promise.getValue());
        List<DeviceEventManagerModule.Event> events = ctx.getEmittedEvents();
        assertEquals(1, events.size());
        assertEquals("payStatusChanged", events.get(0).eventName);
        // resultStatus is a string field of the event's JSON data.
        assertEquals("4000", new JSONObject((String) events.get(0).data).getString("resultStatus"));
    }

    @Test
    public void aliPayWithoutOrderRejectsAndPaysNothing() {
        ReactApplicationContext ctx = newContext();
        PromiseImpl promise = new PromiseImpl();

        ctx.callNativeMethod("WSPayModule", "aliPay", null, promise);

        assertTrue(promise.isRejected());
        // A null order is refused with code "0", before any event is emitted.
        assertEquals("0", promise.getCode());
        assertTrue(ctx.getEmittedEvents().isEmpty());
    }

    /** The pay token of a user the server doesn't know is refused: the caller hears the server's code. */
    @Test
    public void refusedPayTokenIsReportedFailed() throws Exception {
        // With the Test deploy type WebServer sends to the backend; the finally block restores
        // Product even when the call or the wait throws.
        DeployUtil.initDeployType(AppConstants.DeployType.Test);
        StandIn.start();
        // A one-element array lets the anonymous callback record its answer; null means no answer
        // yet.
        String[] answer = {null};
        try {
            WebServer.getInstance().getPayUserToken(new HashMap<>(), new HashMap<>(), new HttpCallbackListener<WXPayModel>() {
                @Override
                public void onSuccess(WXPayModel model) {
                    answer[0] = "token " + model.token;
                }

                @Override
                public void onFailed(int code, String msg) {
                    answer[0] = code + " " + msg;
                }
            });
            // Waits at most 250 × 20 ms = 5 s, idling so callbacks posted to the main thread get
            // delivered.
            for (int i = 0; i < 250 && answer[0] == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            DeployUtil.initDeployType(AppConstants.DeployType.Product);
        }
        // A failure is recorded as "code message", here code 401 with the server's message.
        assertEquals("401 未登录", answer[0]);
    }
}
