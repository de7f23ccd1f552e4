package com.zenberix.wzzbvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.player.PlayerType;
import com.zenberix.wzzbvideoplayer.widget.ZenbeRixPlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a local file through the facade with the system MediaPlayer backend and checks the status
 * and listener calls it fans out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZenbeRixVideoPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsLocalFileWithSystemPlayer() throws Exception {
        File video = folder.newFile("lesson.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        ZenbeRixVideoPlayer player = new VideoPlayerFactory.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setPlayerType(PlayerType.SYSTPlayer)
                .disableDataStatistic()
                .build();
        List<PlayerStatus> statuses = new ArrayList<>();
        int[] prepared = new int[1];
        player.addOnPlayerStatusChangeListener(statuses::add);
        player.addOnPrepareListener(() -> prepared[0]++);
        ZenbeRixPlayerView view = VideoPlayerFactory.createPlayerView(RuntimeEnvironment.getApplication());
        player.bindPlayerView(view);

        player.setupWithPath(video.getAbsolutePath(), null);
        for (int i = 0; i < 20 && prepared[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, prepared[0]);
        assertEquals(60, player.getDuration());
        assertTrue(statuses.toString(), statuses.contains(PlayerStatus.STATE_PREPARED));

        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerStatus.STATE_PAUSED, player.getPlayerStatus());
    }
}
