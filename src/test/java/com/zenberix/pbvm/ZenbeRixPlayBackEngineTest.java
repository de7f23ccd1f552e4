/*
 * Exercises ZenbeRixPlayBackEngine, obtained from getInstance in both tests. The first test gives
 * it the application and a two-entry data set in which only the second entry has isDefPlay. It
 * calls load and polls the StandIn backend until a getPlaybackInfo request is recorded, then
 * checks the decoded body and the player's custom params. The second test sets a chapter whose
 * direct class has an in-class video. It then resets the chapters with the same entity but no
 * video, and expects the earlier video to be kept.
 */
package com.zenberix.pbvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.pbvm.models.IChapterModel;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.GTPlaybackParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.HKDirectInfoParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The engine loads the playlist item marked for default play into the shared player,
 * which asks the playback host of the deploy environment for that class's signed playback info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZenbeRixPlayBackEngineTest {

    /** The app's playlist entry (PlaybackInfoParam) as the engine sees it. */
    static class Entry implements IVideoInfoParams {
        /**
         * Each entry owns one GTPlaybackParams and one BIZParams, and the getters return them
         * unchanged.
         */
        final GTPlaybackParams video = new GTPlaybackParams();
        final BIZParams biz = new BIZParams();

        /**
         * Fills every field the request body is checked for; def sets isDefPlay, which marks the
         * entry load should pick.
         */
        Entry(String room, String sign, boolean def) {
            video.bigRoomId = room;
            video.sign = sign;
            video.partnerId = "p9";
            video.userNumber = "u7";
            video.timestamp = "1700000000";
            video.expiresIn = "3600";
            video.isEncrypted = "0";
            video.entityType = "1";
            video.sessionId = "";
            video.subRoomId = "";
            video.isDefPlay = def;
        }

        @Override
        public VideoInfoParams getVideoInfoParams() {
            return video;
        }

        @Override
        public BIZParams getBIZParams() {
            return biz;
        }
    }

    @Test
    public void loadsDefaultEntryAndAsksForItsSignedPlaybackInfo() throws Exception {
        StandInBackend backend = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        OkCore.getInstance().init(app);
        PlayerConstants.PLAYER_ENV = PlayerEnv.TEST;

        ZenbeRixPlayBackEngine engine = ZenbeRixPlayBackEngine.getInstance();
        engine.setApplication(app);
        engine.setDataSet(new ArrayList<>(Arrays.asList(
                new Entry("room-a", "sig-a", false), new Entry("room-b", "sig-b", true))));
        engine.load();

        // Idles the main looper and sleeps 20 ms between checks, for up to 250 rounds, about five
        // seconds of sleep in all.
        for (int i = 0; i < 250 && backend.last("/web/playback/getPlaybackInfo") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no playback info request", backend.last("/web/playback/getPlaybackInfo") != null);
        // Takes the first recorded request and decodes its body so that values match as plain
        // text.
        String sent = URLDecoder.decode(backend.requests("/web/playback/getPlaybackInfo").get(0).body, "UTF-8");
        // room-b and sig-b show the isDefPlay entry was sent rather than the first in the list.
        // end_type=4 is never set on the entry.
        for (String kv : new String[]{"room_id=room-b", "sign=sig-b", "partner_id=p9", "user_number=u7",
                "timestamp=1700000000", "expires_in=3600", "end_type=4"}) {
            assertTrue(sent, sent.contains(kv));
        }
        // The player's custom params carry the default entry's bigRoomId as entityNumber.
        assertEquals("room-b", engine.getPlayer().getCustomParams().entityNumber);
    }

    /** A chapter holding one direct class {@code entity}, whose in-class video is {@code inClass}. */
    private static IChapterModel chapter(String entity, DirectVideoItem inClass) {
        // inClass may be null. The chapter's list holds one entry built with PBRoomImplTest.entry.
        HKDirectInfoParams video = new HKDirectInfoParams();
        video.entityNumber = entity;
        video.inClass = inClass;
        List<IVideoInfoParams> list = new ArrayList<>();
        list.add(PBRoomImplTest.entry(video));
        // setParamsLists ignores its argument, so getParamsLists always returns the list built
        // above.
        return new IChapterModel() {
            @Override
            public int getIndex() {
                return 0;
            }

            @Override
            public String getTitle() {
                return "c";
            }

            @Override
            public List<IVideoInfoParams> getParamsLists() {
                return list;
            }

            @Override
            public void setParamsLists(List<IVideoInfoParams> videoInfoParams) {
            }
        };
    }

    @Test
    public void refreshedChaptersKeepTheClassVideosOfTheChaptersSetBefore() {
        ZenbeRixPlayBackEngine engine = ZenbeRixPlayBackEngine.getInstance();
        DirectVideoItem inClass = new DirectVideoItem();
        // The first chapter list carries a DirectVideoItem for entity e1.
        engine.setChaptersParams(new ArrayList<>(Arrays.asList(chapter("e1", inClass))));
        // The reset brings e1 again with inClass null; the assertion expects the earlier
        // DirectVideoItem instance on the new entry.
        engine.resetChapterParams(new ArrayList<>(Arrays.asList(chapter("e1", null))));
        assertEquals(inClass, ((HKDirectInfoParams) engine.getParams().get(0).getVideoInfoParams()).inClass);
    }
}
