/*
 * Calls WSLiveModule through the React context that the app's own React host creates for
 * WSMainActivity, so calls travel the same path as from JS. setUp points the Test web host of the
 * player at the backend, opens the main screen, sets a session cookie and resumes the context on
 * that screen. Tests read the intent the main screen started, build the target activity from it
 * where needed, and wait for the backend requests it causes with awaitRequest. tearDown calls
 * WSLiveModule.setExitRoom(true), a static setting, after every test.
 */
package com.valravia.weishi.rn.wsLive;

import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.newlive.activity.LiveRoomActivity;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.valravia.weishi.App;
import com.valravia.weishi.R;
import com.valravia.weishi.livelist.WSMainActivity;
import com.valravia.weishi.room.playback.FlowPlayActivity;
import com.valravia.weishi.room.playback.PlaybackActivity;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.valravia.weishi.utils.CookieUtil;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;

/**
 * JS opens an online playback (the Test playback host is asked for the class's signed
 * info), and leaving it saves the play position to the account through the RN main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WSLiveModuleTest {
    /**
     * JUnit makes a new test instance for each test, so each test starts its own backend.
     */
    private final StandInBackend backend = StandIn.start();
    private WSMainActivity main;
    private ReactContext js;

    @Before
    public void setUp() throws Exception {
        // Writes into the static host table at the TEST index, dropping a trailing slash from the
        // backend URL so paths joined to it don't get a double slash.
        HostConfig.HOSTS_WEB[PlayerEnv.TEST.getType()] = backend.url().replaceAll("/$", "");
        // the RN main screen, as the launcher opens it, with its JS context
        main = Robolectric.buildActivity(WSMainActivity.class).setup().get();
        CookieUtil.setCookie(RuntimeEnvironment.getApplication(), "_const_weishi_id_=s1");
        // Uses the context that the app's React host already created for the main screen rather
        // than building a new one.
        js = ((App) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // Resuming on the main screen lets the module start activities from it, which is why every
        // test reads started intents from main.
        js.onHostResume(main);
    }

    @After
    public void tearDown() {
        WSLiveModule.setExitRoom(true);
    }

    /**
     * Waits with a 5000 limit, then fails with a message listing every recorded request so a wrong
     * path is easy to spot.
     */
    private StandInBackend.Request awaitRequest(String path) throws InterruptedException {
        waitUntil(() -> backend.last(path) != null, 5000);
        if (backend.last(path) == null) throw new AssertionError("no request to " + path + " in " + backend.requests);
        return backend.last(path);
    }

    @Test
    public void jsOpensThePlaybackAndLeavingItSavesThePosition() throws Exception {
        // playType 1 with no callbackType opens PlaybackActivity, unlike the flow class below.
        js.callNativeMethod("WSLiveModule", "toReply", "{\"sign\":\"sig-7\",\"partnerId\":\"p9\",\"classId\":\"room-7\","
                + "\"userId\":\"u7\",\"timestamp\":\"1700000000\",\"expireIn\":\"3600\",\"playType\":\"1\","
                + "\"courseId\":\"42\",\"userName\":\"u7\"}", new PromiseImpl());

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        StandInBackend.Request info = awaitRequest("/web/playback/getPlaybackInfo");
        for (String kv : new String[]{"room_id=room-7", "sign=sig-7", "partner_id=p9", "user_number=u7", "expires_in=3600"}) {
            // Each "key=value" pair is split at '='; the request body is the failure message.
            assertEquals(info.body, kv.split("=")[1], info.param(kv.split("=")[0]));
        }

        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, play).setup().get();
        // Leaving asks for confirmation first; clicking OK in that dialog is what makes the screen
        // save the position.
        playback.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_dialog_ok).performClick();

        // The body is URL-encoded, so it is decoded before the JSON fields courseId "42" and x "0"
        // are looked for.
        String saved = URLDecoder.decode(awaitRequest("/m/api/course/setPlayHistory").body, "UTF-8");
        assertTrue(saved, saved.contains("\"courseId\":\"42\"") && saved.contains("\"x\":\"0\""));
        // The history request carries the cookie set in setUp.
        assertEquals("_const_weishi_id_=s1", backend.last("/m/api/course/setPlayHistory").headers.get("Cookie").get(0));
    }

    /**
     * JS enters a live room of its type with the user and token, which logs in to the live platform's room
     * server (the app's Test deploy type); while it is open, no other room.
     */
    @Test
    public void jsEntersOneLiveRoomAtATime() throws Exception {
        // room_id is a number and arrives as the long extra roomId, while token arrives as the
        // sign extra.
        String enter = "{\"token\":\"tk\",\"accessToken\":\"at\",\"room_id\":123,\"playType\":2,\"partnerId\":\"p1\","
                + "\"user\":{\"user_name\":\"Ann\",\"user_avatar\":\"\",\"user_number\":\"1001\"}}";
        js.callNativeMethod("WSLiveModule", "toLive", enter, new PromiseImpl());

        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals("com.baijiahulian.live.ui.newlive.activity.LiveRoomActivity", room.getComponent().getClassName());
        assertEquals(123L, room.getLongExtra("roomId", -1));
        assertEquals("tk", room.getStringExtra("sign"));
        assertEquals("1001", ((LiveSDKWithUI.LiveRoomUserModel) room.getSerializableExtra("user")).getNumber());
        // Building the room activity is what logs in to the room server; the test waits until the
        // backend's room side has a login_req.
        Robolectric.buildActivity(LiveRoomActivity.class, room).setup();
        waitUntil(() -> backend.room.got("login_req"));
        // class_id arrives as the string "123".
        assertEquals("123", backend.room.first("login_req").get("class_id").getAsString());

        // A second toLive while the first room is open starts no activity.
        js.callNativeMethod("WSLiveModule", "toLive", enter, new PromiseImpl());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A live room or playback asked for with a missing or mistyped field settles JS's promise and opens nothing. */
    @Test
    public void badArgumentsSettleThePromise() {
        // Four bad inputs: no room_id, a string room_id, a user that is a string, and a toReply
        // without sign, partnerId or userId.
        String[][] calls = {{"toLive", "{\"user\":{}}"}, {"toLive", "{\"room_id\":\"r1\",\"user\":{}}"},
                {"toLive", "{\"room_id\":1,\"user\":\"Ann\"}"}, {"toReply", "{\"classId\":\"room-7\",\"userName\":\"u7\"}"}};
        for (String[] call : calls) {
            PromiseImpl promise = new PromiseImpl();
            js.callNativeMethod("WSLiveModule", call[0], call[1], promise);
            // Resolved or rejected, the promise must not be left pending; the JSON is the failure
            // message.
            assertTrue(call[1], promise.isResolved() || promise.isRejected());
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The RN main screen shows no action bar. */
    @Test
    public void mainScreenShowsNoActionBar() {
        assertNull(main.getSupportActionBar());
    }

    @Test
    public void flowClassOpensTheFlowPlayback() {
        // callbackType "2" selects the flow playback instead of PlaybackActivity.
        js.callNativeMethod("WSLiveModule", "toReply", "{\"sign\":\"sig-7\",\"partnerId\":\"p9\",\"classId\":\"room-7\","
                + "\"userId\":\"u7\",\"callbackType\":\"2\",\"courseId\":\"42\",\"userName\":\"u7\"}", new PromiseImpl());

        assertEquals(FlowPlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
