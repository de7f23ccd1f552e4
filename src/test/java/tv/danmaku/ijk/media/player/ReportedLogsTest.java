/*
 * Covers the player error-log path end to end, then ReportedLogs' parts on their own. The first
 * two tests start a backend, init the file logger and build, set up and release a player over a 1
 * KB file. They poll until the backend holds events for entity 5800123 and the
 * ZENBERIX_PLAYER_ERROR_LOGS preferences are empty, then check what arrived. The last three use a
 * bare ReportedLogs: getters stay null until Logexist, oneNetLogEnd's history holds ten transfers,
 * and setNetErrorStack cuts the error stack.
 */
package tv.danmaku.ijk.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.JsonObject;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.log.ZenbeRixFileLogger;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.VideoPlayerFactory;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The player error logs: a player's log reported when it is released is uploaded to the log upload host (its
 * fixed host, the stand-in) with the video and the user, and leaves the device's store once accepted; the ijk
 * player's error-report logs: nothing is reported before a log exists, the transfer history keeps the first
 * transfer and the latest ones, and the error stack is cut near 30 KB.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportedLogsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void releasedPlayersLogIsUploaded() throws Exception {
        // StandIn.start gives the backend whose collector and last request the assertions read;
        // events are looked up by entity number.
        StandInBackend backend = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // "333" is the user number that comes back as user_number in the upload.
        ZenbeRixFileLogger.getInstance().init(app, "123", "333"); // as App starts it
        File video = folder.newFile("lesson.mp4");
        Files.write(video.toPath(), new byte[1024]);
        playAndRelease(app, video);
        // Both conditions are needed. An uploaded event can arrive before the stored log is
        // removed, and the store check below would then race.
        LiveRooms.waitUntil(() -> !backend.collector.events("5800123").isEmpty()
                && app.getSharedPreferences("ZENBERIX_PLAYER_ERROR_LOGS", 0).getAll().isEmpty());

        JsonObject uploaded = backend.collector.events("5800123").get(0).getAsJsonObject();
        // The Host header of the last /uploadVideoLog request shows which host the upload was
        // addressed to.
        assertEquals("log-upload.example", backend.last("/uploadVideoLog").headers.get("Host").get(0));
        assertEquals("333", uploaded.get("user_number").getAsString());
        // The uploaded log text is the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(uploaded.get("video_log").getAsString(), uploaded.get("video_log").getAsString().contains("dov player"));
        assertTrue(app.getSharedPreferences("ZENBERIX_PLAYER_ERROR_LOGS", 0).getAll().isEmpty());
    }

    @Test
    public void twoLogsReportedBackToBackAreEachUploadedOnce() throws Exception {
        StandInBackend backend = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        ZenbeRixFileLogger.getInstance().init(app, "123", "333");
        File video = folder.newFile("lesson.mp4");
        Files.write(video.toPath(), new byte[1024]);
        for (int i = 0; i < 2; i++) {
            playAndRelease(app, video); // the second log comes while the first is on its way
            // A short gap separates the two reports without waiting for the first upload to
            // finish.
            Thread.sleep(5);
        }
        // Using >= 2 rather than == 2 means a duplicate upload also ends the wait; the exact count
        // below then catches it.
        LiveRooms.waitUntil(() -> backend.collector.events("5800123").size() >= 2
                && app.getSharedPreferences("ZENBERIX_PLAYER_ERROR_LOGS", 0).getAll().isEmpty());
        // The condition never holds, so this only lets up to 500 ms pass, giving a late extra
        // upload time to show in the count.
        LiveRooms.waitUntil(() -> false, 500);

        assertEquals(2, backend.collector.events("5800123").size());
        // Two distinct events show that the uploads are two logs, not one log sent twice.
        assertNotEquals(backend.collector.events("5800123").get(0), backend.collector.events("5800123").get(1));
    }

    @Test
    public void reportsOnlyOnceALogExists() {
        ReportedLogs logs = new ReportedLogs();
        assertNull(logs.getLogNet());
        assertNull(logs.getLogPlay());

        // lognet already exists on a new instance, since the later tests use it directly. The
        // nulls above therefore come from Logexist not having been called, not from missing
        // fields.
        logs.Logexist();
        logs.lognet.hc = "403";
        logs.logplay.vcodec = "h264";
        // The getters give maps with short keys: hc stays hc, while vcodec is read back under vc.
        assertEquals("403", logs.getLogNet().get("hc"));
        assertEquals("h264", logs.getLogPlay().get("vc"));
    }

    @Test
    public void historyKeepsTheFirstTransferAndTheLatestOnes() {
        ReportedLogs logs = new ReportedLogs();
        ReportedLogs.LogNet first = logs.lognet;
        ReportedLogs.LogNet second = null;
        // Eleven transfers end but ten are kept; the first stays at the head, so the one dropped
        // is the second, the oldest after the first.
        for (int i = 0; i < 11; i++) {
            // oneNetLogEnd puts a new lognet in place, so reading the field at i == 1 captures the
            // second transfer; otherwise second would equal first and the last assert would fail.
            if (i == 1) second = logs.lognet;
            logs.oneNetLogEnd();
        }
        assertEquals(10, logs.mNetLogs.size());
        assertSame(first, logs.mNetLogs.getFirst());
        assertEquals(-1, logs.mNetLogs.indexOf(second));
    }

    @Test
    public void errorStackIsCutAfterTheEntryThatCrosses30k() {
        ReportedLogs logs = new ReportedLogs();
        // new char[20000] is all '\0', so the replace gives 20000 'e' characters.
        String big = new String(new char[20000]).replace('\0', 'e');
        logs.lognet.errstack.add(big);
        logs.lognet.errstack.add(big);
        logs.lognet.errstack.add("last");
        HashMap<String, String> map = new HashMap<>();
        logs.setNetErrorStack(map);
        // The first entry brings the total to 20000, under 30000; the second brings it to 40000,
        // crossing the limit, and is kept; "last" is dropped. The expected length is both entries'
        // 40000 characters plus four more.
        assertEquals(2 + 2 * 20000 + 2, map.get("errstack").length());
    }

    /** Sets lesson 5800123's video up in a new player and releases it, which reports the player's log. */
    private static void playAndRelease(Application app, File video) {
        ZenbeRixVideoPlayer player = new VideoPlayerFactory.Builder().setContext(app).disableDataStatistic().build();
        CustomParams params = new CustomParams();
        params.entityType = "3";
        // 5800123 is the entity number the tests pass to backend.collector.events to find this
        // player's uploads.
        params.entityNumber = "5800123";
        player.setCustomParams(params);
        player.setupWithPath(video.getAbsolutePath(), null);
        player.release();
    }
}
