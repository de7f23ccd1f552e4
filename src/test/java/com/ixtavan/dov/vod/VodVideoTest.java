/*
 * Creates a VodVideo for each test over a temporary folder and drives its url source, mVodSource,
 * through getCurUrl and getNextUrl. getCurUrl returns -8004 while no url is ready, so awaitCurUrl
 * polls until another code appears. The tests cover moving through a list of CDN urls on failure
 * and asking the app for fresh urls through setUrlRefresh after a 403. A further test shows
 * HttpDomainParser blocking until a resolver answers from another thread.
 */
package com.ixtavan.dov.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ixtavan.dov.media.URLInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The dov video's url source, as the native engine asks it: the host of the current CDN url is
 * looked up before the url is handed out, a failing CDN moves on to the next one, and a 206 on
 * an expired address asks the app for fresh urls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VodVideoTest {
    // FFmpeg's "server returned 403" error
    private static final int HTTP_403 = -858797304;
    /**
     * Passed as getNextUrl's second argument together with the 403 error; the test shows only that
     * this pair starts a url refresh.
     */
    private static final long SAME_FILE_206 = 3;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created in setUp and released in tearDown, so no player outlives the test that made it.
     */
    private VodVideo video;

    @Before
    public void setUp() throws Exception {
        video = VodVideo.create(RuntimeEnvironment.getApplication(), folder.getRoot().getAbsolutePath());
    }

    @After
    public void tearDown() {
        video.release();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, while the code stays -8004; returns the
     * last answer, which may still be -8004.
     */
    private URLInfo awaitCurUrl() throws InterruptedException {
        URLInfo info = video.mVodSource.getCurUrl();
        for (int i = 0; i < 100 && info.getCode() == -8004; i++) {
            Thread.sleep(50);
            info = video.mVodSource.getCurUrl();
        }
        return info;
    }

    /**
     * Port 0 lets the system pick a free port, and closing it at once leaves a port that is likely
     * to refuse connections.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The engine asks for the CDN urls: each host is looked up first, a refused CDN moves on. */
    @Test
    public void resolvesHostAndSwitchesCdnUntilNoneIsLeft() throws Exception {
        int first = closedPort(), second = closedPort();
        int[] error = new int[1];
        video.setOnErrorListener((mp, what, extra) -> error[0] = what);
        video.setDataSource(0L, new String[][]{{"http://localhost:" + first + "/v.mp4", "http://localhost:" + second + "/v.mp4"}});
        video.prepareAsync();
        // Up to 250 rounds of 20 ms, about five seconds, because the error is expected only after
        // both CDNs have refused.
        for (int i = 0; i < 250 && error[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("refused by every CDN", -111, error[0]);

        // Both attempts are then read from the childs of player.nativeplayer, one transfer per
        // connection.
        video.reset();
        StringBuilder sb = new StringBuilder();
        video.getLogContent(sb);
        JSONArray transfers = new JSONObject(sb.toString()).getJSONObject("player").getJSONObject("nativeplayer").getJSONArray("childs");
        List<String> connected = new ArrayList<>();
        for (int i = 0; i < transfers.length(); i++) {
            connected.add(transfers.getJSONObject(i).getJSONObject("http").getJSONArray("conns").getJSONObject(0).getString("url"));
        }
        // The first connection's url has the first port but no longer the hostname, so the host
        // was replaced by its looked-up address before the url was handed out; the last transfer
        // used the second port.
        assertTrue(connected.toString(), connected.get(0).contains(":" + first + "/v.mp4") && !connected.get(0).contains("localhost"));
        assertTrue(connected.toString(), connected.get(connected.size() - 1).contains(":" + second + "/v.mp4"));
    }

    /** A timeout on the last CDN starts the list over at the first one. */
    @Test
    public void timeoutOnLastCdnStartsOverAtFirst() throws Exception {
        // prepareAsync is never called here, so only the url source runs and the test works
        // through getCurUrl and getNextUrl alone.
        video.setDataSource(0L, new String[][]{{"http://localhost:8001/a.mp4", "http://localhost:8001/b.mp4"}});
        List<String> handed = new ArrayList<>();
        URLInfo url = awaitCurUrl();
        // Stops after six urls, when the source stops returning code 0, or once a.mp4 appears
        // again after b.mp4.
        for (int i = 0; i < 6 && url.getCode() == 0; i++) {
            handed.add(url.getUrl().substring(url.getUrl().lastIndexOf('/') + 1));
            if (handed.contains("b.mp4") && handed.get(handed.size() - 1).equals("a.mp4")) {
                break;
            }
            // Reports the current url as failed with -8005, the timeout case in the test's name;
            // the next getCurUrl should give the following CDN, or the first one again after the
            // last.
            video.mVodSource.getNextUrl(-8005, 0);
            url = awaitCurUrl();
        }
        // For handed [a.mp4, b.mp4, a.mp4], lastIndexOf a.mp4 is 2 and indexOf b.mp4 is 1, so the
        // wrap-around passes.
        assertTrue(handed.toString(), handed.contains("b.mp4") && handed.lastIndexOf("a.mp4") > handed.indexOf("b.mp4"));
    }

    @Test
    public void expiredAddressAsksForFreshUrls() throws Exception {
        // Starts at -1, so if no refresh happens the check against 7 fails.
        AtomicLong refreshedKey = new AtomicLong(-1);
        video.setUrlRefresh(key -> {
            refreshedKey.set(key);
            return 0;
        });
        video.setDataSource(7L, new String[][]{{"http://localhost:8001/old.mp4"}});
        assertEquals(0, awaitCurUrl().getCode());

        // After the 403 the source calls the refresh with the key given to setDataSource, then
        // returns -8004, the same not-ready code awaitCurUrl waits through.
        assertEquals(-8004, video.mVodSource.getNextUrl(HTTP_403, SAME_FILE_206).getCode());
        assertEquals(7L, refreshedKey.get());
        assertEquals("pending until the app gives new urls", -8004, video.mVodSource.getCurUrl().getCode());

        // Calling setDataSource again with the same key supplies the new urls and ends the pending
        // state.
        video.setDataSource(7L, new String[][]{{"http://localhost:8001/new.mp4"}});
        URLInfo fresh = awaitCurUrl();
        assertEquals(0, fresh.getCode());
        assertTrue(fresh.getUrl(), fresh.getUrl().endsWith("/new.mp4"));
    }

    /** A blocking lookup through an app resolver that answers later waits for its answer. */
    @Test
    public void blockingLookupWaitsForAnAsynchronousResolver() {
        // The resolver reports that it cannot answer synchronously; its callback form returns
        // -9003 at once and replies 200 ms later on its own thread with a single address.
        HttpDomainParser parser = new HttpDomainParser(new DomainParser() {
            @Override public String[] getAllByName(String host) { return null; }
            @Override public boolean supportSynchronized() { return false; }
            @Override public int getAllByName(String host, DomainCallback callback) {
                new Thread(() -> {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {
                    }
                    callback.onDomainAddress(host, new String[]{"10.0.0.7"});
                }).start();
                return -9003;
            }
        });
        UrlInfo url = new UrlInfo("http://cdn.example/v.mp4");

        // The parser's getAllByName blocks until the callback delivers, then returns 0 with the
        // address stored on the url's host info.
        assertEquals(0, parser.getAllByName(url));
        assertEquals("10.0.0.7", url.getHostInfo().getAddress());
    }
}
