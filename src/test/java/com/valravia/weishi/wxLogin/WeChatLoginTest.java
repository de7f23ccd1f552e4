/*
 * Tests the WeChat login under Robolectric with IWXAPI replaced by a dynamic proxy. The proxy's
 * sendReq records the auth request so its state can be read, and its handleIntent passes the
 * prepared wechatAnswer to onResp. signInFromJs and loginScreenFromJs repeat the JS call to
 * WSLoginModule.signIn and build the login screen it starts. The tests then check the
 * callback/appauth request, the stored cookie, AppConstants.userId and the events emitted to JS.
 * setUp sets the global deploy type to Test and tearDown sets it back to Product.
 */
package com.valravia.weishi.wxLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.model.LoginModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.rn.wsLogin.WSLoginModule;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.utils.HttpCallbackListener;
import com.valravia.weishi.weixin.WXOperationImpl;
import com.valravia.weishi.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

/** RN signIn -> login screen -> WeChat -> WXEntryActivity -> WebServer.wxLogin on the Test host (the stand-in backend). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeChatLoginTest {

    private StandInBackend backend;
    private Application app;
    /**
     * Filled by the proxy's sendReq; tests cast it to SendAuth.Req to read the state they echo
     * back.
     */
    private BaseReq sentReq;
    /**
     * Set by weChatAnswers before WXEntryActivity is built; the proxy hands it to onResp when
     * handleIntent is called.
     */
    private BaseResp wechatAnswer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeployUtil.setDeployType(app, AppConstants.DeployType.Test);
        backend = StandIn.start();
        // The WeChat app: installed, answers the auth request through WXEntryActivity's intent.
        IWXAPI wechat = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWXAppInstalled":
                            return true;
                        case "getWXAppSupportAPI":
                            return 0x28000000;
                        case "sendReq":
                            sentReq = (BaseReq) args[0];
                            return true;
                        case "handleIntent":
                            ((IWXAPIEventHandler) args[1]).onResp(wechatAnswer);
                            return true;
                        default:
                            // Every other method gets false, 0 or null by its return type, so
                            // methods returning boolean or int never have to unbox a null.
                            return method.getReturnType() == boolean.class ? false
                                    : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        // Puts the proxy into the WXOperationImpl singleton, which the login code gets the API
        // from.
        WXOperationImpl.getInstance().setWXApi(wechat);
    }

    @After
    public void tearDown() {
        // The deploy type is global state, so it is reset here to keep the Test setting from
        // carrying into later tests.
        DeployUtil.initDeployType(AppConstants.DeployType.Product);
    }

    /**
     * Ticks the agreement box before clicking the WeChat row, then returns the context whose
     * emitted events the tests inspect.
     */
    private ReactApplicationContext signInFromJs() {
        ReactApplicationContext ctx = new ReactApplicationContext(app);
        WeiShiLoginActivity login = loginScreenFromJs(ctx);
        ((CheckBox) login.findViewById(R.id.activity_login_checkbox)).setChecked(true);
        login.findViewById(R.id.wx_login_ll).performClick();
        return ctx;
    }

    /**
     * A plain resumed Activity hosts the React context, so signIn has a current activity to start
     * the login screen from. Robolectric only records started intents, so the recorded intent is
     * used to build WeiShiLoginActivity itself.
     */
    private WeiShiLoginActivity loginScreenFromJs(ReactApplicationContext ctx) {
        ctx.addNativeModule(new WSLoginModule(ctx));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ctx.onHostResume(host);
        ctx.callNativeMethod("WSLoginModule", "signIn");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WeiShiLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WeiShiLoginActivity.class, started).setup().get();
    }

    /** A finger tap at the middle of the view, through the window as a touch screen sends it. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window coordinates: a view at (100, 400) sized 200x80 is tapped at
        // (200, 440).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN, then UP 50 ms later at the same point, sent through the decor view so the
        // hierarchy's own touch handling decides the click. The idle afterwards runs the click the
        // view posts on ACTION_UP.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the phone login row hands over to JS (which logs in by phone) once the agreement is ticked, and closes. */
    @Test
    public void phoneLoginIsHandedToJsOnlyWithTheAgreementTicked() {
        ReactApplicationContext ctx = new ReactApplicationContext(app);
        WeiShiLoginActivity login = loginScreenFromJs(ctx);

        tap(login, login.findViewById(R.id.mobile_login));
        assertEquals("请阅读并同意下方协议", ShadowToast.getTextOfLatestToast());
        // With the box unticked, only the toast appears and nothing reaches JS.
        assertTrue(ctx.getEmittedEvents().isEmpty());

        ((CheckBox) login.findViewById(R.id.activity_login_checkbox)).setChecked(true);
        tap(login, login.findViewById(R.id.mobile_login));
        assertEquals("mobileLogin", ctx.getEmittedEvents().get(0).eventName);
        assertTrue(login.isFinishing());
    }

    /**
     * Builds a successful SendAuth.Resp with code wxcode and the given state, stores it for the
     * proxy, then builds WXEntryActivity so that the proxy's handleIntent passes the answer on.
     */
    private void weChatAnswers(String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wxcode";
        resp.state = state;
        wechatAnswer = resp;
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
    }

    /**
     * Polls at most 250 rounds of 20 ms for at least the given number of emitted events. On
     * timeout it returns quietly and lets the assertions fail.
     */
    private void waitFor(ReactApplicationContext ctx, int events) throws InterruptedException {
        for (int i = 0; i < 250 && ctx.getEmittedEvents().size() < events; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void weChatLoginStoresTheSessionCookieAndSignsJsIn() throws Exception {
        ReactApplicationContext ctx = signInFromJs();
        // The state of the request the app sent is echoed back unchanged, so the app accepts the
        // answer as its own.
        String state = ((SendAuth.Req) sentReq).state;

        weChatAnswers(state);
        waitFor(ctx, 1);

        assertEquals("code=wxcode&state=" + state, backend.last("callback/appauth").query);
        // The stored cookie is the backend's cookie with "; Path=/" appended.
        assertEquals(backend.app.cookie() + "; Path=/", CookieUtil.getCookie(app));
        assertEquals("u7", AppConstants.userId);
        DeviceEventManagerModule.Event event = ctx.getEmittedEvents().get(0);
        assertEquals("userSignin", event.eventName);
        JSONObject data = new JSONObject((String) event.data);
        assertEquals("u7", data.getString("userId"));
        assertEquals("c7", data.getString("cookie"));
    }

    @Test
    public void answerWithAnotherStateIsDropped() throws Exception {
        ReactApplicationContext ctx = signInFromJs();

        // A state that matches no sent request: no callback/appauth request goes out and JS gets
        // no event.
        weChatAnswers("forged");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(backend.requests("callback/appauth").isEmpty());
        assertTrue(ctx.getEmittedEvents().isEmpty());
    }

    @Test
    public void serverRefusalLeavesJsSignedOut() throws Exception {
        // HTTP 200 whose JSON body carries code 401, so the refusal is inside the payload rather
        // than in the status.
        backend.answer("callback/appauth", 200, "{\"code\":401,\"msg\":\"denied\"}");
        ReactApplicationContext ctx = signInFromJs();

        weChatAnswers(((SendAuth.Req) sentReq).state);
        // No event marks the end in this case, so the test waits at most 100 rounds for the
        // request to arrive. It then sleeps 100 ms more so the reply can be handled before the
        // looper is idled.
        for (int i = 0; i < 100 && backend.requests("callback/appauth").isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, backend.requests("callback/appauth").size());
        // The refusal leaves the cookie empty rather than storing one.
        assertEquals("", CookieUtil.getCookie(app));
        assertTrue(ctx.getEmittedEvents().isEmpty());
    }

    @Test
    public void unreadableLoginAnswerEndsTheLoginAsFailed() throws Exception {
        backend.answer("callback/appauth", 200, "{\"msg\":\"busy\"}");
        ReactApplicationContext ctx = signInFromJs();

        weChatAnswers(((SendAuth.Req) sentReq).state);
        // The loading dialog is the one holding loading_dialog_msg. get() throws if none is shown,
        // so the dialog must already be up when weChatAnswers returns.
        Dialog loading = ShadowDialog.getShownDialogs().stream() // "正在登录..."
                .filter(dialog -> dialog.findViewById(R.id.loading_dialog_msg) != null).findFirst().get();
        // The login counts as ended when the dialog closes; the wait is at most 250 rounds of 20
        // ms.
        for (int i = 0; i < 250 && loading.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(loading.isShowing());
        assertTrue(ctx.getEmittedEvents().isEmpty());
    }

    /** The login screens show the WeChat login's answer, so it comes on the main thread. */
    @Test
    public void weChatLoginIsAnsweredOnTheMainThread() throws Exception {
        // A one-element array so the anonymous listener can write the result that the test thread
        // polls.
        String[] answered = {null};
        WebServer.getInstance().wxLogin(AppConstants.getBaseUrl() + "callback/appauth?code=wxcode&state=s", new HttpCallbackListener<LoginModel>() {
            @Override
            public void onSuccess(LoginModel model) {
                // Records the thread's name when the answer comes off the main looper, so a failed
                // assertion names the thread.
                answered[0] = Looper.myLooper() == Looper.getMainLooper() ? "main thread" : Thread.currentThread().getName();
            }

            @Override
            public void onFailed(int code, String msg) {
                answered[0] = "failed " + code;
            }
        });
        for (int i = 0; i < 250 && answered[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("main thread", answered[0]);
    }
}
