/*
 * Plays an empty temporary file through SysPlayer on Robolectric's ShadowMediaPlayer. The file is
 * registered with fake media info, and two listeners collect every status and event code the
 * player reports. After each step (set data source, start, pause) the test checks the player's
 * state and the codes collected so far.
 */
package com.zenberix.wzzbvideoplayer.player.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.playerdatasource.PathDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The system MediaPlayer backend plays a local file: it reports initialized then prepared with
 * the prepared event, starts and pauses with their statuses and events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SysPlayerTest {
    /**
     * Each test run gets a fresh temporary directory, which is deleted afterwards, so the test
     * file never outlives the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsLocalFileThroughTheStatusSequence() throws Exception {
        // newFile creates an empty file; the shadow player works from the media info registered
        // next, not from the file's bytes.
        File video = folder.newFile("lesson.mp4");
        // Without an entry for this path, ShadowMediaPlayer has no media info for the data source;
        // MediaInfo(60000, 0) makes the duration 60000 ms, which getDuration is checked against
        // below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        SysPlayer player = new SysPlayer();
        List<PlayerStatus> statuses = new ArrayList<>();
        List<Integer> events = new ArrayList<>();
        // Both listeners are attached before setDataSource, so statuses and events fired while the
        // source is set up are recorded too.
        player.setOnPlayerStatusChangeListener(statuses::add);
        player.setOnPlayerEventListener((code, bundle) -> events.add(code));

        player.setDataSource(new PathDataSource(video.getAbsolutePath(), null));
        // Runs whatever the player posted to the main looper during setup, so the assertions below
        // see its results.
        shadowOf(Looper.getMainLooper()).idle();

        // indexOf gives -1 when a status is missing. The first clause therefore requires
        // INITIALIZED to be present, and the second requires it to come before PREPARED; if
        // PREPARED is absent, 0 < -1 fails. The list's text is the failure message.
        assertTrue(statuses.toString(), statuses.indexOf(PlayerStatus.STATE_INITIALIZED) >= 0
                && statuses.indexOf(PlayerStatus.STATE_INITIALIZED) < statuses.indexOf(PlayerStatus.STATE_PREPARED));
        assertEquals(PlayerStatus.STATE_PREPARED, player.getPlayerState());
        assertTrue(events.toString(), events.contains(-99001) && events.contains(-99018));
        // 60000 is the duration registered for the path above.
        assertEquals(60000, player.getDuration());

        player.start();
        // The looper is idled again, so whatever start posted there has run before the state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerStatus.STATE_STARTED, player.getPlayerState());
        assertTrue(events.contains(-99004));

        // No idle here, so the paused status and its event must be delivered inside the pause call
        // itself.
        player.pause();
        assertEquals(PlayerStatus.STATE_PAUSED, player.getPlayerState());
        assertTrue(events.contains(-99005));
    }
}
