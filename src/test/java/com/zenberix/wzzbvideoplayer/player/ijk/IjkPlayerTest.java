/*
 * Drives IjkPlayer directly with a PathDataSource for a temporary file, collecting event codes
 * from its listener into a list that await polls while it idles the main looper. Player state and
 * duration are read only after the matching event code has arrived.
 */
package com.zenberix.wzzbvideoplayer.player.ijk;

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

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ijk backend plays a local file: prepared with its duration, the first frame once started,
 * completion at the end; a file that is gone gives 1050.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IjkPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A copy-on-write list, so codes can be added from the listener's thread while await reads the
     * list.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    /**
     * Waits up to 100 rounds of idle plus 20 ms, about two seconds; the failure message lists
     * every code seen.
     */
    private void await(int event) throws InterruptedException {
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(events.toString(), events.contains(event));
    }

    @Test
    public void playsLocalFileToTheEnd() throws Exception {
        File video = folder.newFile("lesson.mp4");
        IjkPlayer player = new IjkPlayer();
        player.setOnPlayerEventListener((code, bundle) -> events.add(code));
        player.setDataSource(new PathDataSource(video.getAbsolutePath(), null));
        await(-99018);
        assertEquals(PlayerStatus.STATE_PREPARED, player.getPlayerState());
        // The duration here is 60000, in the same unit that seekTo takes, so seeking to 59900
        // leaves 100 before the end.
        assertEquals(60000, player.getDuration());

        player.start();
        await(-99015);
        player.seekTo(59900);
        await(-99016);
        assertEquals(PlayerStatus.STATE_PLAYBACK_COMPLETED, player.getPlayerState());
        player.destroy();
    }

    @Test
    public void missingFileIsAnError() {
        List<Integer> errors = new CopyOnWriteArrayList<>();
        IjkPlayer player = new IjkPlayer();
        player.setOnErrorEventListener((code, bundle) -> errors.add(code));
        player.setDataSource(new PathDataSource(new File(folder.getRoot(), "gone.mp4").getAbsolutePath(), null));
        // The error is checked right after setDataSource with no waiting, so it has to be reported
        // before that call returns, and exactly once.
        assertEquals("[1050]", errors.toString());
    }
}
