package com.zenberix.player.playerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.player.BJFileLog;
import com.zenberix.player.BJPlayerView;
import com.zenberix.player.OnPlayerViewListener;
import com.zenberix.player.bean.CloudMarkPointModel;
import com.zenberix.wzzbvideoplayer.bean.CDNInfo;
import com.zenberix.wzzbvideoplayer.bean.PlayItem;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.playerview.stat.ActionStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The legacy player view: it plays the video platform's video with its dots; its choice of definition
 * and CDN line: the server's default definition is played when it exists (else the best one), and a failing
 * line moves on to the next one until a full round has been tried.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerPresenterTest {

    private static PlayItem item(String... urls) {
        PlayItem item = new PlayItem();
        item.cdnList = new CDNInfo[urls.length];
        for (int i = 0; i < urls.length; i++) {
            item.cdnList[i] = new CDNInfo();
            item.cdnList[i].cdn = "cdn" + i;
            item.cdnList[i].url = urls[i];
            item.cdnList[i].enc_url = urls[i];
        }
        return item;
    }

    private static class RecordingView implements IPlayerViewContact.PlayerView {
        final List<String> switched = new ArrayList<>();

        @Override public void prepareAsync() {}
        @Override public void start() {}
        @Override public void pause() {}
        @Override public void initVideoDefinition() {}
        @Override public void setVideoItem(VideoItem videoItem) {}
        @Override public void onSwitchCDN(String ip) { switched.add(ip); }
        @Override public void onVideoLoading() {}
        @Override public void onVideoLoaded(HttpException e) {}
    }

    @Test
    public void playsDefaultDefinitionAndSwitchesCdnLinesRoundByRound() {
        VideoItem video = new VideoItem();
        video.playInfo = new VideoItem.PlayInfo();
        video.playInfo.low = item("http://127.0.0.1:9/low.mp4");
        video.playInfo.high = item("http://127.0.0.1:9/high-a.mp4", "http://127.0.0.2:9/high-b.mp4");
        video.playbackDefDefinition = "high";
        RecordingView view = new RecordingView();
        PlayerPresenter presenter = new PlayerPresenter(view, new ActionStatistics(RuntimeEnvironment.getApplication()));
        presenter.setVideoItem(video);
        presenter.initVideoDefinition();

        assertEquals(1, presenter.getVideoDefinition());
        assertEquals("http://127.0.0.1:9/high-a.mp4", presenter.getSelectedVideoUrl());

        assertTrue(presenter.switchCDN());
        assertEquals("http://127.0.0.2:9/high-b.mp4", presenter.getSelectedVideoUrl());
        assertFalse(presenter.isCDNSwitchRound());

        presenter.switchCDN();
        assertTrue("back on the first line after trying every line", presenter.isCDNSwitchRound());
        assertEquals("http://127.0.0.1:9/high-a.mp4", presenter.getSelectedVideoUrl());
        assertEquals(2, view.switched.size());
    }

    /** The player view asks the video platform (its fixed Test host, the stand-in) for the video and its dots, and plays it. */
    @Test
    public void playerViewPlaysTheVideoPlatformsVideo() throws Exception {
        StandInBackend backend = StandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BJPlayerView player = new BJPlayerView(activity);
        activity.setContentView(player);
        List<CloudMarkPointModel> dots = new ArrayList<>();
        player.setOnPlayerViewListener((OnPlayerViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnPlayerViewListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onCloudMarkPointRequestSuccess")) dots.add((CloudMarkPointModel) a[0]);
                    return null;
                }));
        player.initPartner(1, 0);
        player.setVideoId(5800123L, "play-token-1", -1);
        // its host's bottom bar (LiveBackControlPresenter) and a play request, which plays the video once prepared
        player.setBottomPresenter((IPlayerBottomContact.BottomView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPlayerBottomContact.BottomView.class}, (p, m, a) -> null));
        player.playVideo(false);
        LiveRooms.waitUntil(() -> player.getCurrentPosition() >= 2);

        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 2);
        StandInBackend.Request asked = backend.last("/vod/video/getPlayUrl");
        assertEquals("test-api.videoplatform.example", asked.headers.get("Host").get(0));
        assertTrue(asked.body, asked.body.contains("vid=5800123") && asked.body.contains("token=play-token-1"));
        assertEquals("红包雨", dots.get(0).dot_log[1].title);
        player.onDestroy(); // as its host does when it leaves: the player stops before the video's end
    }

    /** A definition the user picks before the video's info has arrived is kept for when it arrives. */
    @Test
    public void definitionPickedBeforeTheVideoLoadsIsKept() {
        PlayerPresenter presenter = new PlayerPresenter(new RecordingView(), new ActionStatistics(RuntimeEnvironment.getApplication()));
        presenter.initVideoSerial(5800123L, "play-token-1", 1);

        presenter.setVideoDefinition(2);

        assertEquals(2, presenter.getVideoDefinition());
    }

    /** An unreadable answer to the video info request reaches the view, which shows it, on the main thread. */
    @Test
    public void unreadableVideoInfoIsReportedOnTheMainThread() throws Exception {
        StandInBackend backend = StandIn.start();
        backend.answer("vod/video/getPlayUrl", 200, "");
        List<Thread> reportedOn = new CopyOnWriteArrayList<>();
        PlayerPresenter presenter = new PlayerPresenter(new RecordingView() {
            @Override public void onVideoLoaded(HttpException e) { if (e != null) reportedOn.add(Thread.currentThread()); }
        }, new ActionStatistics(RuntimeEnvironment.getApplication()));
        presenter.initPartner(1, "uuid-1", 0);
        presenter.initVideoSerial(5800123L, "play-token-1", 1);

        presenter.playVideo();
        LiveRooms.waitUntil(() -> !reportedOn.isEmpty());

        assertEquals(Looper.getMainLooper().getThread(), reportedOn.get(0));
    }

    @Test
    public void missingDefinitionFallsBackToTheBestOne() {
        VideoItem video = new VideoItem();
        video.playInfo = new VideoItem.PlayInfo();
        video.playInfo.low = item("http://127.0.0.1:9/low.mp4");
        video.playInfo._720p = item("http://127.0.0.1:9/720.mp4");
        video.playbackDefDefinition = "superHD";
        PlayerPresenter presenter = new PlayerPresenter(new RecordingView(), new ActionStatistics(RuntimeEnvironment.getApplication()));
        presenter.setVideoItem(video);
        presenter.initVideoDefinition();

        assertEquals(2, presenter.getVideoDefinition());
        assertEquals("http://127.0.0.1:9/720.mp4", presenter.getSelectedVideoUrl());
    }

    /** The player log upload's token is the full 32-digit MD5 of its salted time, leading zeros kept. */
    @Test
    public void logUploadTokenKeepsLeadingZeros() throws Exception {
        Method md5 = BJFileLog.class.getDeclaredMethod("getMD5", String.class);
        md5.setAccessible(true);

        assertEquals("0192a8783b3ae9b90518f112f3b9175d", md5.invoke(BJFileLog.getInstance(), "YOUR_LOG_UPLOAD_SALT-1700000000008"));
    }
}
