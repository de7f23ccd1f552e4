package com.ixtavan.dov.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.ixtavan.dov.media.URLInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The dov video's url source, as the native engine asks it: the host of the current CDN url is
 * looked up before the url is handed out, a failing CDN moves on to the next one, and a 206 on
 * an expired address asks the app for fresh urls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VodVideoTest {
    // FFmpeg's "server returned 4XX/5XX" style errors that make the source move to the next CDN.
    private static final int SERVICE_ERROR = -1482175992;
    private static final int HTTP_403 = -858797304;
    private static final long SAME_FILE_206 = 3;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VodVideo video;

    @Before
    public void setUp() throws Exception {
        video = VodVideo.create(RuntimeEnvironment.getApplication(), folder.getRoot().getAbsolutePath());
    }

    @After
    public void tearDown() {
        video.release();
    }

    private URLInfo awaitCurUrl() throws InterruptedException {
        URLInfo info = video.mVodSource.getCurUrl();
        for (int i = 0; i < 100 && info.getCode() == -8004; i++) {
            Thread.sleep(50);
            info = video.mVodSource.getCurUrl();
        }
        return info;
    }

    @Test
    public void resolvesHostAndSwitchesCdnUntilNoneIsLeft() throws Exception {
        video.setDataSource(0L, new String[][]{{"http://localhost:8001/v.mp4", "http://localhost:8002/v.mp4"}});

        URLInfo first = awaitCurUrl();
        assertEquals(0, first.getCode());
        assertEquals("localhost", first.getHost());
        assertTrue(first.getUrl(), first.getUrl().endsWith(":8001/v.mp4"));
        assertNotEquals("the host is replaced by its address", "http://localhost:8001/v.mp4", first.getUrl());

        assertEquals(-8004, video.mVodSource.getNextUrl(SERVICE_ERROR, 0).getCode());
        URLInfo second = awaitCurUrl();
        assertEquals(0, second.getCode());
        assertTrue(second.getUrl(), second.getUrl().endsWith(":8002/v.mp4"));

        assertEquals("no CDN is left after the last one", -8011, video.mVodSource.getNextUrl(SERVICE_ERROR, 0).getCode());
    }

    @Test
    public void expiredAddressAsksForFreshUrls() throws Exception {
        AtomicLong refreshedKey = new AtomicLong(-1);
        video.setUrlRefresh(key -> {
            refreshedKey.set(key);
            return 0;
        });
        video.setDataSource(7L, new String[][]{{"http://localhost:8001/old.mp4"}});
        assertEquals(0, awaitCurUrl().getCode());

        assertEquals(-8004, video.mVodSource.getNextUrl(HTTP_403, SAME_FILE_206).getCode());
        assertEquals(7L, refreshedKey.get());
        assertEquals("pending until the app gives new urls", -8004, video.mVodSource.getCurUrl().getCode());

        video.setDataSource(7L, new String[][]{{"http://localhost:8001/new.mp4"}});
        URLInfo fresh = awaitCurUrl();
        assertEquals(0, fresh.getCode());
        assertTrue(fresh.getUrl(), fresh.getUrl().endsWith("/new.mp4"));
    }
}
