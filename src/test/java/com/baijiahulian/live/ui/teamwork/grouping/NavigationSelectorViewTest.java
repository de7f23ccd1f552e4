package com.baijiahulian.live.ui.teamwork.grouping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.network.ILiveWebServer;
import com.baijiahulian.live.ui.teamwork.util.EnterViewType;
import com.sun.net.httpserver.HttpServer;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LIVE-20: the small-class entry asks the interactive server for the room's enter type; a teamwork
 * room then fetches the check-in info and the grouping and opens the teamwork view with its team;
 * any other room goes to the plain live room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationSelectorViewTest {

    private HttpServer server;
    private final Map<String, String> answers = new HashMap<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final List<EnterViewType> views = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            byte[] bytes = answers.getOrDefault(path, "{\"code\":1,\"msg\":\"no\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        LiveSDK.init(LPConstants.LPDeployType.Product);
        LPConstants.ILIVE_HOST_WEB[2] = host;
        LPConstants.QUICK_HOST_WEB[2] = host;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private NavigationSelectorView start() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ILiveWebServer webServer = new ILiveWebServer();
        webServer.init(activity.getApplicationContext(), LiveSDK.getDeployType());
        NavigationSelectorView view = new NavigationSelectorView(activity);
        view.iLiveWebServer = webServer;
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        param.roomId = "42";
        view.setRoomParams(param);
        view.setUser(new LiveSDKWithUI.LiveRoomUserModel("Ann", "", "1001", LPConstants.LPUserType.Student));
        view.start(true);
        view.setEnterViewTypeListener(type -> {
            views.add(type);
            return kotlin.Unit.INSTANCE;
        });
        long end = System.currentTimeMillis() + 10000;
        while (views.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return view;
    }

    @Test
    public void teamworkRoomChecksInAndGroups() throws Exception {
        answers.put("/openapi/room/getEnterType", "{\"code\":0,\"msg\":\"\",\"data\":{\"enterType\":1}}");
        answers.put("/live/quiz/live/avatar/checkInfo", "{\"code\":0,\"error_info\":\"\",\"data\":{\"isCheckIn\":0,\"studentBeLate\":0}}");
        answers.put("/live/quiz/live/avatar/studentGrouping", "{\"code\":0,\"error_info\":\"\",\"data\":{\"isDisplayAnimation\":0,"
                + "\"userTeamInfo\":{\"avatarTeamNumber\":\"T7\",\"avatarLegionNumber\":\"L2\"}}}");
        NavigationSelectorView view = start();
        assertEquals(Arrays.asList("/openapi/room/getEnterType", "/live/quiz/live/avatar/checkInfo",
                "/live/quiz/live/avatar/studentGrouping"), paths);
        assertEquals(Arrays.asList(EnterViewType.TEAMWORK_VIEW), views);
        assertEquals("T7", view.getTeamworkId());
        assertEquals("L2", view.getTeamworkGroupId());
    }

    @Test
    public void otherRoomTypeGoesToTheLiveRoom() throws Exception {
        answers.put("/openapi/room/getEnterType", "{\"code\":0,\"msg\":\"\",\"data\":{\"enterType\":0}}");
        start();
        assertEquals(Arrays.asList("/openapi/room/getEnterType"), paths);
        assertEquals(Arrays.asList(EnterViewType.LIVE_ROOM_VIEW), views);
    }
}
