package com.zenberix.pbvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valravia.android.zenberix_network.OkCore;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.GTPlaybackParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PB-1/PB-2: the engine loads the playlist item marked for default play into the shared player,
 * which asks the playback host of the deploy environment for that class's signed playback info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZenbeRixPlayBackEngineTest {

    private HttpServer server;
    private final List<String> bodies = new ArrayList<>();

    /** The app's playlist entry (PlaybackInfoParam) as the engine sees it. */
    static class Entry implements IVideoInfoParams {
        final GTPlaybackParams video = new GTPlaybackParams();
        final BIZParams biz = new BIZParams();

        Entry(String room, String sign, boolean def) {
            video.bigRoomId = room;
            video.sign = sign;
            video.partnerId = "p9";
            video.userNumber = "u7";
            video.timestamp = "1700000000";
            video.expiresIn = "3600";
            video.isEncrypted = "0";
            video.entityType = "1";
            video.sessionId = "";
            video.subRoomId = "";
            video.isDefPlay = def;
        }

        @Override
        public VideoInfoParams getVideoInfoParams() {
            return video;
        }

        @Override
        public BIZParams getBIZParams() {
            return biz;
        }
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void loadsDefaultEntryAndAsksForItsSignedPlaybackInfo() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/web/playback/getPlaybackInfo", exchange -> {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            }
            synchronized (bodies) {
                bodies.add(URLDecoder.decode(buf.toString("UTF-8"), "UTF-8") + "&" + exchange.getRequestURI().getRawQuery());
            }
            byte[] body = "{\"code\":1,\"msg\":\"no\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        OkCore.getInstance().init(app);
        PlayerConstants.PLAYER_ENV = PlayerEnv.TEST;
        HostConfig.HOSTS_WEB[PlayerEnv.TEST.getType()] = "http://127.0.0.1:" + server.getAddress().getPort();

        ZenbeRixPlayBackEngine engine = ZenbeRixPlayBackEngine.getInstance();
        engine.setApplication(app);
        engine.setDataSet(new ArrayList<>(Arrays.asList(
                new Entry("room-a", "sig-a", false), new Entry("room-b", "sig-b", true))));
        engine.load();

        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (bodies) {
                if (!bodies.isEmpty()) break;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String sent;
        synchronized (bodies) {
            assertTrue("no playback info request", !bodies.isEmpty());
            sent = bodies.get(0);
        }
        for (String kv : new String[]{"room_id=room-b", "sign=sig-b", "partner_id=p9", "user_number=u7",
                "timestamp=1700000000", "expires_in=3600", "end_type=4"}) {
            assertTrue(sent, sent.contains(kv));
        }
        assertEquals("room-b", engine.getPlayer().getCustomParams().entityNumber);
    }
}
