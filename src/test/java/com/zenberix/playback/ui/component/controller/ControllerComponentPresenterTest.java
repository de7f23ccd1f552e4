package com.zenberix.playback.ui.component.controller;

import android.app.Application;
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
import org.robolectric.annotation.Config;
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
@Config(application = Application.class)
public class ControllerComponentPresenterTest {

    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private List<PBDotModel> notifiedStuDots;
    private List<PBDotModel> notifiedTeaDots;
    private String redEnvelopeAsk;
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
        server.createContext("/openapi/dot/getDot", exchange -> {
            byte[] body = ("{\"code\":0,\"data\":{\"dotLog\":[" + redEnvelope("r1", 11, 60) + "," + redEnvelope("r2", 12, 120)
                    + ",{\"title\":\"q\",\"second\":90,\"type\":\"107\"}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/live/api/live/dot/v2/getRedEnvelopeStatus", exchange -> {
            redEnvelopeAsk = okio.Okio.buffer(okio.Okio.source(exchange.getRequestBody())).readUtf8();
            byte[] body = "{\"code\":0,\"data\":{\"redEnvelopeIdList\":[11]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        OkCore.getInstance().init(RuntimeEnvironment.getApplication());
        PlayerConstants.PLAYER_ENV = PlayerEnv.TEST;
        PBConstants.HOSTS_DOT[PlayerEnv.TEST.getType()] = "http://127.0.0.1:" + server.getAddress().getPort();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        PBConstants.HOSTS[PlayerEnv.TEST.getType()] = local;
        PBConstants.HOST_ILIVE[PlayerEnv.TEST.getType()] = local;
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

    private static String redEnvelope(String title, int id, int second) {
        return "{\"title\":\"" + title + "\",\"second\":" + second + ",\"type\":\"105\",\"message\":{\"value\":{\"data\":{\"redEvelopeId\":" + id + "}}}}";
    }

    /** PB-10: red envelopes the student already opened leave the teacher dots, at load and when the host says so. */
    @Test
    public void openedRedEnvelopesLeaveTheTeacherDots() throws Exception {
        presenter.setEntityNumber("room1");
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("user_number", "user1");
        presenter.getGTTeaDotList(params);
        long end = System.currentTimeMillis() + 5000;
        while (notifiedTeaDots == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(redEnvelopeAsk, redEnvelopeAsk.contains("\"roomNumber\":\"room1\"") && redEnvelopeAsk.contains("\"userNumber\":\"user1\""));
        assertEquals("[r2, q]", titles(notifiedTeaDots));
        presenter.notifyOpenedRedEnvelope("12");
        assertEquals("[q]", titles(notifiedTeaDots));
    }

    private static String titles(List<PBDotModel> dots) {
        List<String> t = new ArrayList<>();
        for (PBDotModel d : dots) t.add(d.title);
        return t.toString();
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
            notifiedTeaDots = new ArrayList<>(list);
        }
    }
}
