/*
 * Builds players through VideoPlayerFactory with break-point play on, plays a temporary file, and
 * checks through BreakPointMemoryHelper what position is stored under the key made from the custom
 * params. Fresh helper instances are created for each read, so the stored positions come from what
 * the helper keeps between instances and not from one object's fields.
 */
package com.zenberix.wzzbvideoplayer;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The play position of each video is remembered from the playing player and resumed
 * by the next one; a video watched to its last seconds starts again, and only the newest 100
 * videos are kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BreakPointMemoryHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every player gets entityNumber video1, sessionId s1 and userNumber u1, which together give
     * the key video1s1u1 read below, so all players here share one stored position. play returns
     * only after the status has reached started.
     */
    private ZenbeRixVideoPlayer play(String path) throws Exception {
        ZenbeRixVideoPlayer player = new VideoPlayerFactory.Builder().setContext(context)
                .setSupportBreakPointPlay(true).disableDataStatistic().build();
        CustomParams params = new CustomParams();
        params.entityType = "1";
        params.entityNumber = "video1";
        params.sessionId = "s1";
        params.userNumber = "u1";
        player.setCustomParams(params);
        player.bindPlayerView(VideoPlayerFactory.createPlayerView(context));
        player.setupWithPath(path, null);
        player.play();
        ZenbeRixVideoPlayerTest.await(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        return player;
    }

    /** A seek while playing is remembered, and the next player of the video starts there. */
    @Test
    public void positionIsRememberedAndResumed() throws Exception {
        File video = folder.newFile("v.mp4");
        ZenbeRixVideoPlayer first = play(video.getPath());
        first.seek(30);
        // The saved position is polled through new helpers because the seek is not required to be
        // stored by the time seek returns.
        ZenbeRixVideoPlayerTest.await(() -> new BreakPointMemoryHelper(context).getPlayedPositionByKey("video1s1u1") == 30);
        first.release();

        ZenbeRixVideoPlayer next = play(video.getPath());
        assertEquals(30, next.getCurrentPosition());
        // A key never stored reads as 0, the same value a video starting from the beginning gets.
        assertEquals(0, new BreakPointMemoryHelper(context).getPlayedPositionByKey("other"));
        next.release();
    }

    /** A pause saves the position played, and the next player of the video starts there. */
    @Test
    public void pauseRemembersThePosition() throws Exception {
        File video = folder.newFile("v.mp4");
        ZenbeRixVideoPlayer first = play(video.getPath());
        ZenbeRixVideoPlayerTest.await(() -> first.getCurrentPosition() >= 2);
        first.pause();
        // The position is read after the pause, so the resume check compares against a value that
        // is no longer moving.
        int paused = first.getCurrentPosition();
        first.release();

        ZenbeRixVideoPlayer next = play(video.getPath());
        assertEquals(paused, next.getCurrentPosition());
        next.release();
    }

    @Test
    public void endedVideoStartsAgainAndOldestIsDropped() {
        BreakPointMemoryHelper helper = new BreakPointMemoryHelper(context);
        // 98 of a 100-second video falls in its last seconds, so the key reads 0 and the next play
        // starts again.
        helper.onCounter("ended", 98, 100);
        assertEquals(0, helper.getPlayedPositionByKey("ended"));

        // first is stored before 100 more keys, v0 to v99, which makes 101 entries; keeping the
        // newest 100 drops first, while v0, the oldest one left, still reads 20.
        helper.onCounter("first", 10, 100);
        for (int i = 0; i < 100; i++) {
            helper.onCounter("v" + i, 20, 100);
        }
        BreakPointMemoryHelper reloaded = new BreakPointMemoryHelper(context);
        assertEquals(0, reloaded.getPlayedPositionByKey("first"));
        assertEquals(20, reloaded.getPlayedPositionByKey("v0"));
    }
}
