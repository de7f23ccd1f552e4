package com.dralania.liveback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dralania.liveback.ui.activity.LiveBackActivity;
import com.dralania.liveback.ui.constant.PBConstants;
import com.dralania.liveback.ui.listener.LiveBackEnterListener;
import com.dralania.liveback.ui.model.LiveBackInfoModel;
import com.dralania.liveback.ui.model.LiveBackItem;
import com.dralania.liveback.ui.model.LiveBackParam;
import com.sun.net.httpserver.HttpServer;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * PB-19: the liveback SDK enters a playback room with a play token. LiveBackUiSDK starts
 * LiveBackActivity for the item; the activity builds the room through LivePlaybackSDK, which sends
 * the token to the room info service of the deploy environment (Test, pointed at a local server),
 * downloads the room's replay file and prepares it, and the activity reports the room entered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveBackUiSDKTest {

    private static final String ALL_JSON = "[{\"message_type\":\"message_send\",\"offset_timestamp\":2,"
            + "\"content\":\"hello\",\"from\":{\"type\":1,\"group\":0}}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String savedHost;
    private final AtomicReference<String> roomInfoRequest = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/web/playback/getPlaybackInfo", exchange -> {
            roomInfoRequest.set(URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8"));
            reply(exchange, "{\"code\":0,\"msg\":\"\",\"data\":{\"video_id\":7,\"video_info\":{\"video_id\":7,\"partner_id\":1},"
                    + "\"play_info\":{\"low\":{\"cdn_list\":[{\"cdn\":\"a\",\"url\":\"" + base + "/v.mp4\"}]}},"
                    + "\"signal\":{\"all\":{\"name\":\"all.json\",\"url\":\"" + base + "/signal/all.json\"}}}}");
        });
        server.createContext("/web/playback/getExpression", exchange -> reply(exchange, "{\"data\":{\"expression\":[]}}"));
        server.createContext("/signal/all.json", exchange -> reply(exchange, ALL_JSON));
        server.start();
        savedHost = HostConfig.HOSTS_WEB[LPConstants.LPDeployType.Test.getType()];
        HostConfig.HOSTS_WEB[LPConstants.LPDeployType.Test.getType()] = base;
    }

    @After
    public void stopServer() {
        HostConfig.HOSTS_WEB[LPConstants.LPDeployType.Test.getType()] = savedHost;
        server.stop(0);
        LiveBackUiSDK.clear();
    }

    @Test
    public void playTokenEntersThePlaybackRoom() throws Exception {
        // the host enters from one of its screens
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveBackUiSDK.initPBDeployType(LPConstants.LPDeployType.Test);
        LiveBackUiSDK.setLiveBackParam(new LiveBackParam.Builder().build());
        LiveBackItem item = new LiveBackItem();
        item.useToken = true;
        item.canPlayback = new LiveBackInfoModel.Flag();
        item.canPlayback.flag = true;
        item.playParams = new LiveBackInfoModel.PlayParam();
        item.playParams.roomNo = "5800123";
        item.playParams.sign = "play-token-1";
        final String[] error = new String[1];
        LiveBackUiSDK.enterLiveBack(host, item, new LiveBackEnterListener() {
            @Override
            public void onLoadError(int code, String msg) {
                error[0] = code + msg;
            }

            @Override
            public void onLoadingComplete() {
            }
        });

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("no activity started: " + error[0], started);
        assertEquals(LiveBackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PBConstants.EntityType.PURE_PLAY_BACK, item.playParams.entityType);

        ActivityController<LiveBackActivity> controller = Robolectric.buildActivity(LiveBackActivity.class, started).setup();
        String entered = awaitEntered(controller);
        String request = roomInfoRequest.get();
        assertNotNull(request);
        assertTrue(request, request.contains("room_id=5800123") && request.contains("token=play-token-1"));
        assertTrue(entered, entered.contains("成功进入回放教室"));
        controller.pause().stop().destroy();
    }

    /**
     * An offline item plays its downloaded folder: the room enters from the video file and the
     * unpacked signal package there; nothing is asked of the server.
     */
    @Test
    public void offlineItemEntersFromItsFolder() throws Exception {
        File folder = tmp.newFolder("5800124");
        File video = new File(folder, "5800124");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        Files.write(new File(folder, "all.json").toPath(), ALL_JSON.getBytes(StandardCharsets.UTF_8));
        LiveBackUiSDK.initPBDeployType(LPConstants.LPDeployType.Test);
        LiveBackUiSDK.setLiveBackParam(new LiveBackParam.Builder().isOffline(true).build());
        LiveBackItem item = new LiveBackItem();
        item.filePath = folder.getAbsolutePath();
        item.canPlayback = new LiveBackInfoModel.Flag();
        item.canPlayback.flag = true;
        item.playParams = new LiveBackInfoModel.PlayParam();
        item.playParams.roomNo = "5800124";
        item.playParams.isOffline = true;
        item.playParams.entityType = PBConstants.EntityType.PURE_PLAY_BACK;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveBackUiSDK.enterLiveBack(host, item, new LiveBackEnterListener() {
            @Override
            public void onLoadError(int code, String msg) {
            }

            @Override
            public void onLoadingComplete() {
            }
        });

        ActivityController<LiveBackActivity> controller = Robolectric.buildActivity(LiveBackActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        String entered = awaitEntered(controller);
        assertTrue(entered, entered.contains("成功进入回放教室"));
        assertNull(roomInfoRequest.get());
        controller.pause().stop().destroy();
    }

    private static String awaitEntered(ActivityController<LiveBackActivity> controller) throws InterruptedException {
        TextView messages = controller.get().findViewById(R.id.activity_liveback_enter_room_message);
        for (int i = 0; i < 200 && !messages.getText().toString().contains("成功进入回放教室"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return messages.getText().toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
