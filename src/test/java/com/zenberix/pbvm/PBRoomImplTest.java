/*
 * Drives PBRoomImpl end to end under Robolectric. Each test wraps one video-info params object as
 * an entry, creates a room over it, binds a ZenbeRixVideoPlayer and enters the room. It then pumps
 * the paused main looper with real sleeps until the observed state settles. The offline tests
 * write a 1024-byte blank video and a JSON signal file into a temporary folder, then read the chat
 * and document view models as the player moves. The direct tests start a StandIn backend, set the
 * player to the TEST environment, and check both the params the room fills in and the request
 * bodies the backend recorded. Every test calls bindVideoPlayer before enterRoom and quitRoom
 * before player.release.
 */
package com.zenberix.pbvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.GTPlaybackParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.HKDirectInfoParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.wzzbvideoplayer.VideoPlayerFactory;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;
import com.zenberix.wzzbvideoplayer.player.error.PlayerError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Through the room: an offline class entered with PBRoomImpl replays its signal file into the
 * chat view model as the player plays, and again from the new position after a seek. A direct (HK) class without videos asks the playback
 * host for its download info first and plays what comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PBRoomImplTest {

    /**
     * Recreated for each test, so the fixed names all.json and v.mp4 can't collide between tests.
     * offline can run only once per test, because newFile throws when the name already exists.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps a video-info params object as a room entry. The BIZParams is created once per entry,
     * so repeated getBIZParams calls return the same instance. ZenbeRixPlayBackEngineTest builds
     * its chapter entries with it too.
     */
    static IVideoInfoParams entry(VideoInfoParams video) {
        return new IVideoInfoParams() {
            final BIZParams biz = new BIZParams();

            @Override
            public VideoInfoParams getVideoInfoParams() {
                return video;
            }

            @Override
            public BIZParams getBIZParams() {
                return biz;
            }
        };
    }

    /**
     * Writes 1024 zero bytes, so the path names an existing, non-empty file under the temporary
     * folder.
     */
    private File video(String name) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), new byte[1024]);
        return file;
    }

    /** An offline room's params over a blank video and a signal file holding {@code signals}. */
    private GTPlaybackParams offline(String signals) throws Exception {
        // The signal file is a JSON array of events, each with a message_type and an
        // offset_timestamp. The seeks in the chat test show that offsets use the same unit as
        // player.seek.
        File signal = tmp.newFile("all.json");
        Files.write(signal.toPath(), signals.getBytes(StandardCharsets.UTF_8));
        GTPlaybackParams params = new GTPlaybackParams();
        // Marks the entry offline, so the room plays path and replays signal as local files;
        // sessionId stays empty.
        params.isOffline = true;
        params.path = video("v.mp4").getAbsolutePath();
        params.signal = signal.getAbsolutePath();
        params.entityType = "1";
        params.sessionId = "";
        params.bigRoomId = "r1";
        return params;
    }

    private static ZenbeRixVideoPlayer player(AppCompatActivity activity) {
        ZenbeRixVideoPlayer player = new VideoPlayerFactory.Builder().setContext(activity)
                .disableDataStatistic().build();
        player.bindPlayerView(VideoPlayerFactory.createPlayerView(activity));
        return player;
    }

    @Test
    public void offlineRoomReplaysSignalsIntoChatAsThePlayerPlays() throws Exception {
        // Two chat messages at offsets 2 and 5 with from.type 0 and 1, both in group 0.
        GTPlaybackParams params = offline("["
                + "{\"message_type\":\"message_send\",\"offset_timestamp\":2,\"content\":\"hello\",\"from\":{\"type\":0,\"group\":0}},"
                + "{\"message_type\":\"message_send\",\"offset_timestamp\":5,\"content\":\"teacher\",\"from\":{\"type\":1,\"group\":0}}"
                + "]");

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ZenbeRixVideoPlayer player = player(activity);
        PBRoom room = PBRoomImpl.createPBRoom(activity, entry(params));
        room.bindVideoPlayer(player);
        room.enterRoom();
        player.play();

        // chatWhen waits for exactly one message; only hello, at offset 2, is due before playback
        // reaches 5.
        assertEquals("[hello]", chatWhen(room, 1));
        // Seeking to 6 passes both offsets 2 and 5, so the chat must grow to two messages in
        // signal order.
        player.seek(6);
        assertEquals("[hello, teacher]", chatWhen(room, 2));
        // a seek back replaces the chat with the messages before the new position
        player.seek(3);
        assertEquals("[hello]", chatWhen(room, 1));
        // The room is quit before the player it was bound to is released.
        room.quitRoom();
        player.release();
    }

    @Test
    public void offlineRoomShowsEachDocumentOnceAsThePlayerPlays() throws Exception {
        // A single doc_add event at offset 0 adds document 1 with one non-doc image page of 640 by
        // 360.
        GTPlaybackParams params = offline("["
                + "{\"message_type\":\"doc_add\",\"offset_timestamp\":0,\"doc\":{\"id\":\"1\",\"name\":\"ppt\","
                + "\"page_info\":{\"is_doc\":false,\"url\":\"http://127.0.0.1:8080/p1.png\",\"width\":640,\"height\":360}}}"
                + "]");

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ZenbeRixVideoPlayer player = player(activity);
        PBRoom room = PBRoomImpl.createPBRoom(activity, entry(params));
        room.bindVideoPlayer(player);
        DocListVM docs = room.getDocListVM();
        // A one-element array lets the listener lambda store the latest played position for the
        // loop below to read.
        int[] position = new int[1];
        player.addOnPlayingTimeChangeListener((current, total) -> position[0] = current);
        room.enterRoom();
        player.play();

        // the page added at 0 s is shown once, however many seconds play on
        for (int i = 0; i < 100 && position[0] < 5; i++) {
            // Each round advances the main looper by 200 ms and sleeps 100 ms of real time. The
            // loop ends once the position reaches 5, or after 100 rounds, so a stalled player ends
            // at the assertion instead of hanging.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        // A single document after about five seconds of position ticks means the event at offset 0
        // was applied once, not once per tick.
        assertEquals(1, docs.getDocList().size());
        room.quitRoom();
        player.release();
    }

    @Test
    public void roomQuitBeforeTheFirstFrameLetsThePlayerGoOn() throws Exception {
        // An empty signal array leaves nothing to replay, so only the player's start-up is
        // exercised.
        GTPlaybackParams params = offline("[]");

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ZenbeRixVideoPlayer player = player(activity);
        boolean[] firstFrame = new boolean[1];
        // Registered before play, so the callback can't be missed.
        player.addOnFirstFrameListener(() -> firstFrame[0] = true);
        PBRoom room = PBRoomImpl.createPBRoom(activity, entry(params));
        room.bindVideoPlayer(player);
        room.enterRoom();
        player.play();
        // the user leaves the room while the player is still starting
        room.quitRoom();
        // Waits up to 100 rounds, each advancing the looper 100 ms and sleeping 20 ms, until the
        // first frame is reported.
        for (int i = 0; i < 100 && !firstFrame[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Quitting the room must leave the player running: its first frame still arrives after
        // quitRoom.
        assertTrue(firstFrame[0]);
        player.release();
    }

    /**
     * Polls the chat view model for up to 100 rounds until it holds exactly size messages; an
     * empty chat always keeps the loop going. Each round rebuilds the list from getMessageCount
     * and getMessage, so the returned string shows what the chat held, as [a, b], even when size
     * was never reached.
     */
    private static String chatWhen(PBRoom room, int size) throws InterruptedException {
        List<String> chat = new ArrayList<>();
        for (int i = 0; i < 100 && (chat.isEmpty() || chat.size() != size); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(40);
            chat.clear();
            for (int m = 0; m < room.getChatVM().getMessageCount(); m++) {
                chat.add(room.getChatVM().getMessage(m).getContent());
            }
        }
        return chat.toString();
    }

    @Test
    public void directRoomFetchesDownloadInfoOfItsPartnerTypeAndPlaysIt() throws Exception {
        StandInBackend backend = StandIn.start();
        // the data set's class and its video on the stand-in
        String url = backend.url() + "playback/5800123/video.mp4";
        OkCore.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
        PlayerConstants.PLAYER_ENV = PlayerEnv.TEST;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // Runs the same flow twice: first with partner type HK and isEncrypted 1, then with no
        // partner type and isEncrypted 0. The checks after the loop read the HK body from
        // getDownloadInfoV2 and the other from getPlaybackInfoV2.
        for (LPConstants.PartnerType type : new LPConstants.PartnerType[]{LPConstants.PartnerType.HK, null}) {
            HKDirectInfoParams params = new HKDirectInfoParams();
            params.partnerType = type;
            params.entityNumber = "5800123";
            params.entityType = "1";
            params.sign = "s1";
            params.partnerId = "p1";
            params.isEncrypted = type == null ? "0" : "1";
            ZenbeRixVideoPlayer player = player(activity);
            boolean[] prepared = new boolean[1];
            // Registered before enterRoom, so the prepare signal can't be missed.
            player.addOnPrepareListener(() -> prepared[0] = true);
            PBRoom room = PBRoomImpl.createPBRoom(activity, entry(params));
            room.bindVideoPlayer(player);
            room.enterRoom();
            for (int i = 0; i < 100 && !prepared[0]; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(prepared[0]);
            // The room writes the fetched in-class info back into params.inClass. Its first URL
            // must start with the backend's video URL for entity 5800123, and the URL itself is
            // the failure message.
            assertTrue(params.inClass.urls[0], params.inClass.urls[0].startsWith(url));
            room.quitRoom();
            player.release();
        }
        // The backend must have recorded two V2 requests in total, one for each round of the loop.
        assertEquals(2, backend.requests("V2").size());
        // The bodies are URL-decoded so that key=value pairs can be matched as plain text.
        String hk = URLDecoder.decode(backend.last("/web/playback/getDownloadInfoV2").body, "UTF-8");
        String other = URLDecoder.decode(backend.last("/web/playback/getPlaybackInfoV2").body, "UTF-8");
        // Every listed pair must appear in the HK body. end_type and ev are never set on params,
        // so the room itself adds them.
        for (String kv : new String[]{"entity_number=5800123", "entity_type=1", "sign=s1", "partner_id=p1", "end_type=4", "ev=1"}) {
            assertTrue(hk, hk.contains(kv));
        }
        // The round without a partner type, sent with isEncrypted 0, must not carry ev=1.
        assertFalse(other, other.contains("ev=1"));
    }

    /** An empty entry listed before the class's video leaves the video's URL to play. */
    @Test
    public void directRoomKeepsTheVideoListedAfterAnEmptyEntry() throws Exception {
        StandInBackend backend = StandIn.start();
        String url = backend.url() + "playback/5800123/video.mp4";
        // The answer lists a null entry first and the real video second, at index 1 of
        // playback_videos.
        backend.answer("/web/playback/getDownloadInfoV2", 200, "{\"code\":0,\"msg\":\"\",\"data\":{\"in_class\":"
                + "{\"session_id\":1,\"playback_videos\":[null,{\"url\":\"" + url + "\",\"size\":1024}]}}}");
        OkCore.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
        PlayerConstants.PLAYER_ENV = PlayerEnv.TEST;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HKDirectInfoParams params = new HKDirectInfoParams();
        params.partnerType = LPConstants.PartnerType.HK;
        params.entityNumber = "5800123";
        ZenbeRixVideoPlayer player = player(activity);
        PBRoom room = PBRoomImpl.createPBRoom(activity, entry(params));
        room.bindVideoPlayer(player);
        room.enterRoom();
        // Waits until the room has written params.inClass, which shows the answer was parsed.
        for (int i = 0; i < 100 && params.inClass == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The URL stays at index 1, matching its position in playback_videos, so the null entry
        // neither shifts nor drops it.
        assertEquals(url, params.inClass.urls[1]);
        room.quitRoom();
        player.release();
    }

    /** A direct class whose download info can't be had reports an error to the player's listeners. */
    @Test
    public void directRoomReportsAFailedDownloadInfoRequest() throws Exception {
        StandInBackend backend = StandIn.start();
        // A 500 status with an empty JSON object makes the download info request fail.
        backend.answer("/web/playback/getDownloadInfoV2", 500, "{}");
        OkCore.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
        PlayerConstants.PLAYER_ENV = PlayerEnv.TEST;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HKDirectInfoParams params = new HKDirectInfoParams();
        params.partnerType = LPConstants.PartnerType.HK;
        params.entityNumber = "5800123";
        ZenbeRixVideoPlayer player = player(activity);
        PlayerError[] error = new PlayerError[1];
        player.addOnPlayerErrorListener(e -> error[0] = e);
        PBRoom room = PBRoomImpl.createPBRoom(activity, entry(params));
        room.bindVideoPlayer(player);
        room.enterRoom();
        for (int i = 0; i < 100 && error[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The error reached a listener registered on the player, not on the room.
        assertTrue(error[0] != null);
        room.quitRoom();
        player.release();
    }
}
