package com.zenberix.wzzbvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays a local file through the facade with its default (dov) engine: prepared with the file's
 * duration, the first frame once played, a position that moves, pause, and completion at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZenbeRixVideoPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void playsLocalFileToTheEnd() throws Exception {
        File video = folder.newFile("lesson.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        ZenbeRixVideoPlayer player = new VideoPlayerFactory.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .disableDataStatistic()
                .build();
        List<PlayerStatus> statuses = new ArrayList<>();
        int[] prepared = new int[1];
        int[] frames = new int[1];
        player.addOnPlayerStatusChangeListener(statuses::add);
        player.addOnPrepareListener(() -> prepared[0]++);
        player.addOnFirstFrameListener(() -> frames[0]++);
        player.bindPlayerView(VideoPlayerFactory.createPlayerView(RuntimeEnvironment.getApplication()));

        player.setupWithPath(video.getAbsolutePath(), null);
        await(() -> prepared[0] == 1);
        assertEquals(60, player.getDuration());

        player.play();
        await(() -> frames[0] == 1);
        long from = player.getAccurateCurrentPosition();
        Thread.sleep(200);
        assertTrue(player.getAccurateCurrentPosition() >= from + 150);

        player.pause();
        assertEquals(PlayerStatus.STATE_PAUSED, player.getPlayerStatus());
        await(() -> !player.isPlaying());  // the pause reaches the engine from the player's worker thread
        long paused = player.getAccurateCurrentPosition();
        Thread.sleep(100);
        assertEquals(paused, player.getAccurateCurrentPosition());

        player.seek(59);
        player.play();
        await(() -> player.getPlayerStatus() == PlayerStatus.STATE_PLAYBACK_COMPLETED);
        assertEquals(60, player.getCurrentPosition());
        assertTrue(statuses.toString(), statuses.contains(PlayerStatus.STATE_STARTED));
        player.release();
    }
}
