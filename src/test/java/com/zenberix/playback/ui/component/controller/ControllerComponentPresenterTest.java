/*
 * Tests ControllerComponentPresenter against a StandIn backend in the TEST environment. FakeView
 * captures failure reasons and copies of the student and teacher dot lists the presenter reports.
 * setUp starts the backend, initialises OkCore and builds a fresh presenter before each test.
 * fetch loads the student dots and waits for notifyStuDotList. The tests cover the numbering of
 * fetched dots, the spacing and ordering of markDot, an upload followed by a fresh fetch, and
 * teacher dots losing opened red envelopes.
 */
package com.zenberix.playback.ui.component.controller;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The student's dots of a video come from the dot server of the deploy environment; marks
 * keep a minute apart and in time order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControllerComponentPresenterTest {

    /**
     * The list fields below are set by FakeView callbacks and stay null until the presenter
     * notifies, which the waiting loops check.
     */
    private StandInBackend backend;
    private final List<String> failures = new ArrayList<>();
    private List<PBDotModel> notifiedStuDots;
    private List<PBDotModel> notifiedTeaDots;
    private ControllerComponentPresenter presenter;

    /**
     * OkCore is initialised and the player environment set before the presenter is built.
     */
    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        OkCore.getInstance().init(RuntimeEnvironment.getApplication());
        PlayerConstants.PLAYER_ENV = PlayerEnv.TEST;
        presenter = new ControllerComponentPresenter(new FakeView());
    }

    /**
     * Requests student dots for entity 5800123 and polls for up to 5 s of wall-clock time, idling
     * the main looper so posted callbacks run. It fails if nothing was notified.
     */
    private void fetch() throws InterruptedException {
        presenter.getDotList("5800123", "u1", "s1");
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
        // The entity number is sent as a query parameter of the dot request.
        assertTrue(backend.last("/dot/getDotInfo").query.contains("entityNumber=5800123"));
        // The two fetched dots are numbered 1 and 2 in list order, and the second has dotType 0.
        assertEquals(2, notifiedStuDots.size());
        assertEquals(1, notifiedStuDots.get(0).pointIndex);
        assertEquals(2, notifiedStuDots.get(1).pointIndex);
        assertEquals("0", notifiedStuDots.get(1).dotType);
        // The snapshot prefix is the backend URL followed by playback/5800123/snapshots/.
        assertEquals(backend.url() + "playback/5800123/snapshots/", presenter.getSnapShotPrefix("s1"));
    }

    @Test
    public void marksKeepAMinuteApartAndTimeOrder() throws Exception {
        fetch();
        // The mark at 80 is refused and reported through markPointFailed, adding one failure
        // reason.
        presenter.markDot("too close", 80, "0", "0");
        assertEquals(1, failures.size());
        presenter.markDot("between", 120, "0", "0");
        List<PBDotModel> dots = presenter.getStuDotList();
        // The accepted mark at 120 is placed between the two fetched dots by time, and pointIndex
        // is renumbered, so the old second dot becomes 3.
        assertEquals(3, dots.size());
        assertEquals("between", dots.get(1).title);
        assertEquals(2, dots.get(1).pointIndex);
        assertEquals(3, dots.get(2).pointIndex);
    }

    /** The student's marks are uploaded to the dot server and come back with the next fetch. */
    @Test
    public void uploadedMarksComeBack() throws Exception {
        fetch();
        presenter.markDot("between", 120, "0", "0");
        presenter.asyncUploadDot("5800123", "u1", "1", "s1");
        // Waits without idling the looper, up to 250 rounds of 20 ms, until setDotInfo is
        // recorded.
        for (int i = 0; i < 250 && backend.last("/dot/setDotInfo") == null; i++) Thread.sleep(20);
        // Clears the captured list and builds a new presenter, so the next fetch reflects what the
        // server returns.
        notifiedStuDots = null;
        presenter = new ControllerComponentPresenter(new FakeView());
        fetch();
        // The uploaded mark comes back as the middle of three dots.
        assertEquals(3, notifiedStuDots.size());
        assertEquals("between", notifiedStuDots.get(1).title);
    }

    /** Red envelopes the student already opened leave the teacher dots, at load and when the host says so. */
    @Test
    public void openedRedEnvelopesLeaveTheTeacherDots() throws Exception {
        presenter.setEntityNumber("5800123");
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("entity_number", "5800123");
        params.put("user_number", "u1");
        // Teacher dots are requested with the entity and user numbers passed as a map.
        presenter.getGTTeaDotList(params);
        long end = System.currentTimeMillis() + 5000;
        while (notifiedTeaDots == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The red envelope status request is JSON carrying the roomNumber and userNumber from the
        // params.
        String redEnvelopeAsk = backend.last("/getRedEnvelopeStatus").body;
        assertTrue(redEnvelopeAsk, redEnvelopeAsk.contains("\"roomNumber\":\"5800123\"") && redEnvelopeAsk.contains("\"userNumber\":\"u1\""));
        assertEquals("[开课, 课堂测试, 红包雨]", titles(notifiedTeaDots));
        // notifyOpenedRedEnvelope("12") drops the 红包雨 dot and notifies the teacher list again,
        // leaving the other two.
        presenter.notifyOpenedRedEnvelope("12");
        assertEquals("[开课, 课堂测试]", titles(notifiedTeaDots));
    }

    /** A teacher dot the server sends without a type is listed with the others. */
    @Test
    public void teacherDotWithoutTypeIsListed() throws Exception {
        // The second dot has no type field and must still be listed after 开课.
        backend.answer("/openapi/dot/getDot", 200, "{\"code\":0,\"msg\":\"\",\"data\":{\"dotLog\":["
                + "{\"title\":\"开课\",\"second\":0,\"type\":\"2\"},{\"title\":\"答疑\",\"second\":30}]}}");
        presenter.setEntityNumber("5800123");
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("entity_number", "5800123");
        params.put("user_number", "u1");
        presenter.getGTTeaDotList(params);
        long end = System.currentTimeMillis() + 5000;
        while (notifiedTeaDots == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(notifiedTeaDots);
        assertEquals("[开课, 答疑]", titles(notifiedTeaDots));
    }

    /**
     * Joins the titles as [a, b] so a whole list can be compared in one assertion.
     */
    private static String titles(List<PBDotModel> dots) {
        List<String> t = new ArrayList<>();
        for (PBDotModel d : dots) t.add(d.title);
        return t.toString();
    }

    /**
     * An inner class, so its callbacks can write the test's fields; callbacks the tests don't
     * check do nothing.
     */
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
            // Copies the list, so later changes the presenter makes to its own list don't alter
            // what the test captured.
            notifiedStuDots = new ArrayList<>(list);
        }

        @Override
        public void notifyTeaDotList(List<PBDotModel> list) {
            notifiedTeaDots = new ArrayList<>(list);
        }
    }
}
