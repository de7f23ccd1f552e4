/*
 * Drives a DovMediaPlayer toward a local port that was just closed, so preparation fails, then
 * feeds report events straight into onPlayInfo and reads back the JSON that getLog writes. The
 * first argument to onPlayInfo is the event type, the second varies with the kind of report, and
 * the text carries a bracketed id followed by its content. After checking the play handle, its
 * buffer entry, and the first transfer's connection and error, a final report removes the transfer
 * and the log is read again.
 */
package com.ixtavan.dov.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

/**
 * The native engine's report events (type 25) build the player log: a play handle with its
 * transfers below it, each transfer with its connections and errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DovMediaPlayerLogTest {
    private static final int REPORT = 25;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportEventsBuildTheNativePlayerLog() throws Exception {
        // Binding to port 0 and closing the socket right away yields a port that most likely has
        // no listener, so the connection is refused rather than timing out.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closed + "/v.mp4";
        MediaPlayer player = MediaPlayer.create(RuntimeEnvironment.getApplication(), folder.getRoot().getAbsolutePath());
        DovMediaPlayer dov = (DovMediaPlayer) player;
        int[] error = new int[1];
        player.setOnErrorListener((mp, what, extra) -> error[0] = what);
        player.setDataSource(url);
        player.prepareAsync();
        // Waits up to about two seconds, idling the main looper each round so the error callback
        // posted there can run.
        for (int i = 0; i < 100 && error[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("connection refused", -111, error[0]);
        // Only the report with 25 as its second argument appears as the first buf entry checked
        // below, so kinds 45 and 25 are not recorded the same way.
        dov.onPlayInfo(REPORT, 45, 0, "[1]buffer 0");
        dov.onPlayInfo(REPORT, 25, 0, "[1]buffer 100");
        String header = "HTTP/1.1 200 OK\r\nETag: \"v1\"\r\n";
        // The header keeps its quotes and CRLF line ends, so the check on resh shows both survive
        // JSON encoding unchanged.
        dov.onPlayInfo(REPORT, 0, 0, "[2]" + header);

        StringBuilder sb = new StringBuilder();
        player.getLog().getLogContent(sb);
        JSONObject log = new JSONObject(sb.toString());

        assertNotEquals("0", log.getJSONObject("dovplayer").getString("prep"));
        JSONObject play = log.getJSONObject("nativeplayer");
        assertEquals(url, play.getString("url"));
        assertEquals("buffer 100", play.getJSONArray("buf").getJSONObject(0).getString("ei"));

        JSONObject http = play.getJSONArray("childs").getJSONObject(0).getJSONObject("http");
        assertEquals(url, http.getJSONArray("conns").getJSONObject(0).getString("url"));
        assertEquals("a response header keeps its quotes and line ends", header,
                http.getJSONArray("conns").getJSONObject(0).getString("resh"));
        assertEquals("-111", http.getJSONArray("err").getJSONObject(0).getString("v"));

        // The text names the ids used in the bracketed reports above, and kind 44 takes that
        // transfer out of the play's childs.
        dov.onPlayInfo(REPORT, 44, 0, "1|2");
        sb.setLength(0);
        player.getLog().getLogContent(sb);
        assertEquals("a removed transfer leaves the play log", 0,
                new JSONObject(sb.toString()).getJSONObject("nativeplayer").getJSONArray("childs").length());
        player.release();
    }
}
