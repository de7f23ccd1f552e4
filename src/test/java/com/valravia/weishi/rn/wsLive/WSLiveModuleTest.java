package com.valravia.weishi.rn.wsLive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.sun.net.httpserver.HttpServer;
import com.valravia.weishi.App;
import com.valravia.weishi.R;
import com.valravia.weishi.livelist.WSMainActivity;
import com.valravia.weishi.room.playback.FlowPlayActivity;
import com.valravia.weishi.room.playback.PlaybackActivity;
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

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * APP-18/19: JS opens an online playback (the Test playback host is asked for the class's signed
 * info), and leaving it saves the play position to the account through the RN main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WSLiveModuleTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private WSMainActivity main;
    private ReactContext js;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", exchange -> {
            Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = in.hasNext() ? in.next() : "";
            requests.add(exchange.getRequestURI().getPath() + " " + URLDecoder.decode(body, "UTF-8")
                    + " " + exchange.getRequestHeaders().getFirst("cookie"));
            byte[] answer = "{\"code\":1,\"msg\":\"no\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        HostConfig.HOSTS_WEB[PlayerEnv.TEST.getType()] = "http://127.0.0.1:8080";
        // the RN main screen, as the launcher opens it, with its JS context
        main = Robolectric.buildActivity(WSMainActivity.class).setup().get();
        CookieUtil.setCookie(RuntimeEnvironment.getApplication(), "_const_weishi_id_=s1");
        js = ((App) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        js.onHostResume(main);
    }

    @After
    public void tearDown() {
        server.stop(0);
        WSLiveModule.setExitRoom(true);
    }

    private String awaitRequest(String path) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String request : requests) {
                if (request.startsWith(path)) {
                    return request;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no request to " + path + " in " + requests);
    }

    @Test
    public void jsOpensThePlaybackAndLeavingItSavesThePosition() throws Exception {
        js.callNativeMethod("WSLiveModule", "toReply", "{\"sign\":\"sig-7\",\"partnerId\":\"p9\",\"classId\":\"room-7\","
                + "\"userId\":\"u7\",\"timestamp\":\"1700000000\",\"expireIn\":\"3600\",\"playType\":\"1\","
                + "\"courseId\":\"42\",\"userName\":\"u7\"}", new PromiseImpl());

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        String info = awaitRequest("/web/playback/getPlaybackInfo");
        for (String kv : new String[]{"room_id=room-7", "sign=sig-7", "partner_id=p9", "user_number=u7", "expires_in=3600"}) {
            assertTrue(info, info.contains(kv));
        }

        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, play).setup().get();
        playback.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_dialog_ok).performClick();

        String saved = awaitRequest("/m/api/course/setPlayHistory");
        assertTrue(saved, saved.contains("\"courseId\":\"42\"") && saved.contains("\"x\":\"0\""));
        assertTrue(saved, saved.endsWith("_const_weishi_id_=s1"));
    }

    /** APP-14: JS enters a live room of its type with the user and token; while it is open, no other room. */
    @Test
    public void jsEntersOneLiveRoomAtATime() {
        String enter = "{\"token\":\"tk\",\"accessToken\":\"at\",\"room_id\":42,\"playType\":2,\"partnerId\":\"p1\","
                + "\"user\":{\"user_name\":\"Ann\",\"user_avatar\":\"\",\"user_number\":\"1001\"}}";
        js.callNativeMethod("WSLiveModule", "toLive", enter, new PromiseImpl());

        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals("com.baijiahulian.live.ui.newlive.activity.LiveRoomActivity", room.getComponent().getClassName());
        assertEquals(42L, room.getLongExtra("roomId", -1));
        assertEquals("tk", room.getStringExtra("sign"));
        assertEquals("1001", ((LiveSDKWithUI.LiveRoomUserModel) room.getSerializableExtra("user")).getNumber());

        js.callNativeMethod("WSLiveModule", "toLive", enter, new PromiseImpl());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** APP-4: the RN main screen shows no action bar. */
    @Test
    public void mainScreenShowsNoActionBar() {
        assertNull(main.getSupportActionBar());
    }

    @Test
    public void flowClassOpensTheFlowPlayback() {
        js.callNativeMethod("WSLiveModule", "toReply", "{\"sign\":\"sig-7\",\"partnerId\":\"p9\",\"classId\":\"room-7\","
                + "\"userId\":\"u7\",\"callbackType\":\"2\",\"courseId\":\"42\",\"userName\":\"u7\"}", new PromiseImpl());

        assertEquals(FlowPlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
