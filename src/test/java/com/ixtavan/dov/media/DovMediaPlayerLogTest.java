package com.ixtavan.dov.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        MediaPlayer player = MediaPlayer.create(RuntimeEnvironment.getApplication(), folder.getRoot().getAbsolutePath());
        DovMediaPlayer dov = (DovMediaPlayer) player;
        player.prepareAsync();

        dov.onPlayInfo(REPORT, 43, 0, "1|0|play");
        dov.onPlayInfo(REPORT, 6, 0, "[1]http://cdn.test/v.mp4");
        dov.onPlayInfo(REPORT, 45, 0, "[1]buffer 0");
        dov.onPlayInfo(REPORT, 25, 0, "[1]buffer 100");
        dov.onPlayInfo(REPORT, 43, 0, "2|1|http");
        dov.onPlayInfo(REPORT, 39, 0, "[2]http://cdn.test/v.mp4");
        dov.onPlayInfo(REPORT, 2, 0, "[2]403");
        dov.onPlayInfo(REPORT, 32, 0, "[2]-858797304");

        StringBuilder sb = new StringBuilder();
        player.getLog().getLogContent(sb);
        JSONObject log = new JSONObject(sb.toString());

        assertNotEquals("0", log.getJSONObject("dovplayer").getString("prep"));
        JSONObject play = log.getJSONObject("nativeplayer");
        assertEquals("http://cdn.test/v.mp4", play.getString("url"));
        assertEquals("buffer 100", play.getJSONArray("buf").getJSONObject(0).getString("ei"));

        JSONObject http = play.getJSONArray("childs").getJSONObject(0).getJSONObject("http");
        JSONObject conn = http.getJSONArray("conns").getJSONObject(0);
        assertEquals("http://cdn.test/v.mp4", conn.getString("url"));
        assertEquals("403", conn.getString("code"));
        assertEquals("-858797304", http.getJSONArray("err").getJSONObject(0).getString("v"));

        dov.onPlayInfo(REPORT, 44, 0, "1|2");
        sb.setLength(0);
        player.getLog().getLogContent(sb);
        assertEquals("a removed transfer leaves the play log", 0,
                new JSONObject(sb.toString()).getJSONObject("nativeplayer").getJSONArray("childs").length());
    }
}
