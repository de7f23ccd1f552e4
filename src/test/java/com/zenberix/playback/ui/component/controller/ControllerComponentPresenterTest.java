package com.zenberix.playback.ui.component.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valravia.android.zenberix_network.OkCore;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * PB-8: the student's dots of a video come from the dot server of the deploy environment; marks
 * keep a minute apart and in time order.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerComponentPresenterTest {

    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private List<PBDotModel> notifiedStuDots;
    private ControllerComponentPresenter presenter;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dot/getDotInfo", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"code\":0,\"data\":{\"snapshotPrefix\":\"http://snap/\",\"dotLog\":["
                    + "{\"title\":\"a\",\"second\":30,\"type\":\"0\"},{\"title\":\"b\",\"second\":200,\"type\":\"0\"}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        OkCore.getInstance().init(RuntimeEnvironment.getApplication());
        PlayerConstants.PLAYER_ENV = PlayerEnv.TEST;
        PBConstants.HOSTS_DOT[PlayerEnv.TEST.getType()] = "http://127.0.0.1:" + server.getAddress().getPort();
        presenter = new ControllerComponentPresenter(new FakeView());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void fetch() throws InterruptedException {
        presenter.getDotList("room1", "user1", "s1");
        long end = System.currentTimeMillis() + 5000;
        while (notifiedStuDots == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(notifiedStuDots);
    }

    @Test
    public void studentDotsAreFetchedAndNumbered() throws Exception {
        fetch();
        assertTrue(queries.get(0).contains("entityNumber=room1"));
        assertEquals(2, notifiedStuDots.size());
        assertEquals(1, notifiedStuDots.get(0).pointIndex);
        assertEquals(2, notifiedStuDots.get(1).pointIndex);
        assertEquals("0", notifiedStuDots.get(1).dotType);
        assertEquals("http://snap/", presenter.getSnapShotPrefix("s1"));
    }

    @Test
    public void marksKeepAMinuteApartAndTimeOrder() throws Exception {
        fetch();
        presenter.markDot("too close", 80, "0", "0");
        assertEquals(1, failures.size());
        presenter.markDot("between", 120, "0", "0");
        List<PBDotModel> dots = presenter.getStuDotList();
        assertEquals(3, dots.size());
        assertEquals("between", dots.get(1).title);
        assertEquals(2, dots.get(1).pointIndex);
        assertEquals(3, dots.get(2).pointIndex);
    }

    private class FakeView implements ControllerComponentContract.View {
        @Override
        public void setPresenter(ControllerComponentContract.Presenter p) {
        }

        @Override
        public void markPointSuss() {
        }

        @Override
        public void markPointFailed(String reason) {
            failures.add(reason);
        }

        @Override
        public void getDotListFailed(String reason) {
            failures.add(reason);
        }

        @Override
        public void deleteDotSuccess() {
        }

        @Override
        public void notifyAllDotList(List<PBDotModel> list) {
        }

        @Override
        public void notifyStuDotList(List<PBDotModel> list) {
            notifiedStuDots = new ArrayList<>(list);
        }

        @Override
        public void notifyTeaDotList(List<PBDotModel> list) {
        }
    }
}
