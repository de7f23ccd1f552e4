/*
 * Tests how pseudo-live playback follows the server clock. A real player is set up on a small
 * local file and the main looper is pumped until it reports prepared. Room info says the class
 * began 30 s before now with a 10 s recording. The SDK context is a dynamic proxy that answers
 * only the room info, the native info and the global view model. The synchronizer's first check
 * seeks to the server position. A later user count carrying a clock 5 s ahead speeds playback up
 * without seeking.
 */
package com.zenberix.livecore.wrapper.impl.vod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPRoomInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.zenberix.livecore.viewmodels.impl.LPGlobalViewModel;
import com.zenberix.wzzbvideoplayer.VideoPlayerFactory;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.bean.PseudoLiveVideoInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

/**
 * Pseudo-live: the recording follows the server clock. A gap over 10 s seeks to the server
 * position; a gap of 2..10 s speeds playback up (1.2x).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeSynchronizerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void followsServerClock() throws Exception {
        // The file holds 1024 bytes and exists only so the player has a path to set up with.
        File video = folder.newFile("class.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        ZenbeRixVideoPlayer player = new VideoPlayerFactory.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .disableDataStatistic()
                .build();
        player.bindPlayerView(VideoPlayerFactory.createPlayerView(RuntimeEnvironment.getApplication()));
        // A one-element array lets the lambda bump a counter, since captured locals must be
        // effectively final.
        int[] prepared = new int[1];
        player.addOnPrepareListener(() -> prepared[0]++);
        player.setupWithPath(video.getAbsolutePath(), null);
        // At most 20 rounds of idling the main looper with a 50 ms sleep, about 1 s; the loop
        // stops as soon as the prepare listener fires.
        for (int i = 0; i < 20 && prepared[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // the class started 30 s ago (server clock, seconds); its recording lasted 10 s
        long now = System.currentTimeMillis() / 1000;
        LPRoomInfo roomInfo = new LPRoomInfo();
        // startTimeTs is in milliseconds while nativeInfo.timestamp is in seconds; both put the
        // class start 30 s back.
        roomInfo.startTimeTs = (now - 30) * 1000;
        roomInfo.pseudoLiveVideoInfo = new PseudoLiveVideoInfo();
        roomInfo.pseudoLiveVideoInfo.videoInfo = new PseudoLiveVideoInfo.PseudoVideoInfo();
        roomInfo.pseudoLiveVideoInfo.videoInfo.meta = new PseudoLiveVideoInfo.PseudoVideoInfoMeta();
        roomInfo.pseudoLiveVideoInfo.videoInfo.meta.duration = 10;
        LPEnterRoomNative nativeInfo = new LPEnterRoomNative();
        nativeInfo.timestamp = now;
        // a room without an Android context: the global view model keeps its subjects unwired
        LPGlobalViewModel[] globalVM = new LPGlobalViewModel[1];
        // Any method not listed returns null, so a method on the proxy with a primitive return
        // type would throw when called.
        LPSDKContext sdkContext = (LPSDKContext) Proxy.newProxyInstance(LPSDKContext.class.getClassLoader(),
                new Class<?>[]{LPSDKContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRoomInfo": return roomInfo;
                        case "getNativeInfo": return nativeInfo;
                        // globalVM[0] is read at call time, which lets the proxy return a view
                        // model that is built afterwards from the proxy itself.
                        case "getGlobalVM": return globalVM[0];
                        default: return null;
                    }
                });
        globalVM[0] = new LPGlobalViewModel(sdkContext);

        TimeSynchronizer synchronizer = new TimeSynchronizer(player, sdkContext);
        // initCheck posts its work to the main looper; idling it applies the seek to the 30 s
        // server position.
        synchronizer.initCheck();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, player.getCurrentPosition());
        assertEquals(1f, player.getPlayRate(), 0f);

        // the server's user count carries its clock: 5 s ahead of the player now
        LPResRoomUserCountModel userCount = new LPResRoomUserCountModel();
        // The server clock is now 5 s past now, a gap of 5 s, which falls in the 2..10 s band.
        userCount.timestamp = now + 5;
        // Pushing the model through the global view model's subject is how the synchronizer sees
        // the new server time.
        globalVM[0].getPublishSubjectUserCount().onNext(userCount);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, player.getCurrentPosition());
        // The position is unchanged because a 5 s gap only raises the rate to 1.2 and does not
        // seek.
        assertEquals(1.2f, player.getPlayRate(), 0f);
        // Releasing the synchronizer before the player stops it from touching a released player.
        synchronizer.release();
        player.release();
    }
}
