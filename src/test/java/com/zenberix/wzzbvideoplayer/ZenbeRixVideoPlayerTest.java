/*
 * Exercises ZenbeRixVideoPlayer built by VideoPlayerFactory.Builder. Listeners are attached and a
 * player view is bound before setup, and then setupWithPath, play, pause, seek and release are
 * called in that order, while the shared await helper pumps the main looper between checks. The
 * ijk tests serve addresses from a local backend and check only which address was requested, by
 * reading the backend's last request for a path.
 */
package com.zenberix.wzzbvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.wzzbvideoplayer.bean.CDNInfo;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.bean.PlayItem;
import com.zenberix.wzzbvideoplayer.bean.VideoItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.player.PlayerType;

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
 * duration, the first frame once played, a position that moves, pause, and completion at the end;
 * no path gives 1050. With the ijk engine, an online video moves on to its next address and to a
 * changed definition.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZenbeRixVideoPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls up to 100 times, idling the Robolectric main looper and sleeping 30 ms each round, so
     * it waits about three seconds at most; callbacks posted to the main thread run only during
     * idle(). The final assert fails the test if the condition never held.
     * BreakPointMemoryHelperTest calls it as well, which is why it is static and package-level.
     */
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
            // The file holds 1024 zero bytes; the duration asserted below for it is 60.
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
        // Exactly one prepare callback has to arrive before the duration is read.
        await(() -> prepared[0] == 1);
        assertEquals(60, player.getDuration());

        player.play();
        await(() -> frames[0] == 1);
        long from = player.getAccurateCurrentPosition();
        Thread.sleep(200);
        // After 200 ms of sleep, the accurate position has to have moved by at least 150, which
        // leaves 50 of slack; for example, from 1000 it must reach 1150.
        assertTrue(player.getAccurateCurrentPosition() >= from + 150);

        player.pause();
        assertEquals(PlayerStatus.STATE_PAUSED, player.getPlayerStatus());
        await(() -> !player.isPlaying());  // the pause reaches the engine from the player's worker thread
        // Once the engine has stopped, the position read here must be unchanged 100 ms later.
        long paused = player.getAccurateCurrentPosition();
        Thread.sleep(100);
        assertEquals(paused, player.getAccurateCurrentPosition());

        // Seeking to 59 of 60 leaves one second, so completion comes within the await limit, and
        // the position then ends at the full 60.
        player.seek(59);
        player.play();
        await(() -> player.getPlayerStatus() == PlayerStatus.STATE_PLAYBACK_COMPLETED);
        assertEquals(60, player.getCurrentPosition());
        // On failure the message lists every status seen.
        assertTrue(statuses.toString(), statuses.contains(PlayerStatus.STATE_STARTED));
        player.release();
    }

    @Test
    public void missingPathIsAnError() throws Exception {
        ZenbeRixVideoPlayer player = new VideoPlayerFactory.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .disableDataStatistic()
                .build();
        List<Integer> errors = new ArrayList<>();
        player.addOnPlayerErrorListener(error -> errors.add(error.getCode()));
        // A null path reports its error through the listener, and the test waits for code 1050
        // instead of checking right after setup.
        player.setupWithPath(null, null);
        await(() -> errors.contains(1050));
        player.release();
    }

    /**
     * Same builder as the local-file tests, but with the ijk engine; both address tests use it.
     */
    private static ZenbeRixVideoPlayer ijkPlayer() {
        return new VideoPlayerFactory.Builder().setContext(RuntimeEnvironment.getApplication())
                .setPlayerType(PlayerType.IJKPlayer).disableDataStatistic().build();
    }

    /** A video whose first address fails plays from its next address. */
    @Test
    public void failingAddressMovesOnToTheNextOne() throws Exception {
        StandInBackend backend = StandIn.start();
        ZenbeRixVideoPlayer player = ijkPlayer();
        DirectVideoItem item = new DirectVideoItem();
        // Both addresses are on the local host; the test passes only once the second one,
        // c201-low.mp4, is requested, which shows that the first address failing moved playback
        // on.
        item.urls = new String[]{"http://127.0.0.1/videos/gone.mp4", "http://127.0.0.1/videos/c201-low.mp4"};
        player.setupWithDirectVideoItem(item);
        await(() -> backend.last("c201-low.mp4") != null);
        player.release();
    }

    /** Changing the definition plays that definition's stream. */
    @Test
    public void changedDefinitionPlaysItsStream() throws Exception {
        StandInBackend backend = StandIn.start();
        ZenbeRixVideoPlayer player = ijkPlayer();
        VideoItem video = new VideoItem();
        video.playInfo = new VideoItem.PlayInfo();
        video.playInfo._720P = new PlayItem();
        // 720P has two CDN entries and the first one fails; SD has one. The await below, on the
        // second 720P address, shows that setup plays 720P here.
        video.playInfo._720P.cdnList = new CDNInfo[]{new CDNInfo(), new CDNInfo()};
        video.playInfo._720P.cdnList[0].enc_url = "http://127.0.0.1/videos/gone.mp4";
        video.playInfo._720P.cdnList[1].enc_url = "http://127.0.0.1/playback/5800123/video.mp4";
        video.playInfo.SD = new PlayItem();
        video.playInfo.SD.cdnList = new CDNInfo[]{new CDNInfo()};
        video.playInfo.SD.cdnList[0].enc_url = "http://127.0.0.1/videos/c201-low.mp4";
        player.setupWithVideoItem(video);
        await(() -> backend.last("5800123/video.mp4") != null);  // the first address failed

        // changeDefinition returns true for SD, a definition this item has, and the player then
        // requests the SD address.
        assertTrue(player.changeDefinition(VideoDefinition.SD));
        await(() -> backend.last("c201-low.mp4") != null);
        player.release();
    }
}
