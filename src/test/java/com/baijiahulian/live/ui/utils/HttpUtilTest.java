package com.baijiahulian.live.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baijiahulian.live.ui.listener.HttpListener;
import com.sun.net.httpserver.HttpServer;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LIVE-23: the room id is resolved to its video type at the deploy type's web host
 * (openapi/room/getRoomVideoType); a refusal reaches the listener with its code and message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilTest {

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + "?" + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        LiveSDK.init(LPConstants.LPDeployType.Product);
        LPConstants.HOSTS_WEB[2] = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void resolve() throws InterruptedException {
        HttpUtil.getInstance().resolveRoomID(42L, new HttpListener<String>() {
            @Override
            public void onSuccess(String result, String message) {
                answers.add("ok " + result);
            }

            @Override
            public void onFailed(long code, String message, String extra) {
                answers.add("failed " + code + " " + message);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void resolvesTheRoomVideoType() throws Exception {
        serve("{\"code\":0,\"msg\":\"\",\"data\":{\"pure_video\":\"1\"}}");
        resolve();
        assertEquals("/openapi/room/getRoomVideoType?room_id=42", requests.get(0));
        assertEquals("ok 1", answers.get(0));
    }

    @Test
    public void refusalReachesTheListener() throws Exception {
        serve("{\"code\":5001,\"msg\":\"no room\",\"data\":{}}");
        resolve();
        assertEquals("failed 5001 no room", answers.get(0));
    }
}
