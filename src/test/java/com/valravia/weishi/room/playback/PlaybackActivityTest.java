package com.valravia.weishi.room.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valravia.weishi.TestHostApp;
import com.valravia.weishi.download.DownloadEventType;
import com.zenberix.playback.feedback.PBFeedbackDialogFragment;
import com.zenberix.playback.playback.PlaybackView;
import com.zenberix.playback.setting.SettingFragment;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.json.JSONObject;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The regular playback screen as the app opens it (PlaybackUtil): PB-4 the screen itself, PB-13 its
 * settings panel, PB-11 the feedback sent from there to the feedback host of the deploy environment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHostApp.class)
public class PlaybackActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<DownloadEventType> posted = new ArrayList<>();
    private final Map<String, String> asked = new ConcurrentHashMap<>();
    private HttpServer server;

    @Subscribe
    public void onEvent(DownloadEventType event) {
        posted.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (server != null) server.stop(0);
    }

    /** Opens an online class as WSLiveModule does; every host of the Test deploy points at a local server. */
    private PlaybackActivity openOnline() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.put(path, okio.Okio.buffer(okio.Okio.source(exchange.getRequestBody())).readUtf8());
            byte[] body = (path.endsWith("/feedback/submit") ? "{\"code\":0,\"data\":\"ok\"}" : "{\"code\":1,\"msg\":\"no\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        int test = PlayerEnv.TEST.getType();
        HostConfig.HOSTS_WEB[test] = local;
        PBConstants.HOST_FEED[test] = PBConstants.HOSTS[test] = PBConstants.HOSTS_DOT[test] = PBConstants.HOST_ILIVE[test] = local;
        JsonObject reply = new JsonObject();
        reply.addProperty("classId", "room7");
        reply.addProperty("userId", "u1");
        reply.addProperty("playType", "1");
        reply.addProperty("courseId", "lesson3");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackUtil.entryRoom(launcher, reply);
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(AppCompatActivity activity, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    private void waitFor(String path) throws InterruptedException {
        for (int i = 0; i < 250 && !asked.containsKey(path); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** PB-13: the menu button opens the settings panel; its eye-care switch turns the eye-care filter on. */
    @Test
    public void settingsPanelSwitchesEyeCare() throws Exception {
        PlaybackActivity activity = openOnline();
        activity.findViewById(R.id.liveback_menu).performClick();
        SettingFragment settings = (SettingFragment) shown(activity, SettingFragment.class);
        assertNotNull(settings);
        ListView rows = settings.getDialog().findViewById(R.id.wzzb_setting_view);
        assertEquals(View.VISIBLE, settings.getDialog().findViewById(R.id.extra_menus_feedback).getVisibility());
        View eyeCare = rows.getAdapter().getView(0, null, rows);
        assertEquals("护眼模式", ((TextView) eyeCare.findViewById(R.id.menu_title)).getText().toString());
        eyeCare.findViewById(R.id.menu_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean(activity, PBConstants.SPKey.IS_EYE_CARE.getSpKey(), false));
    }

    /** PB-11: feedback chosen in the settings panel is posted with the class, the phone and the chosen problem. */
    @Test
    public void feedbackFromSettingsIsPosted() throws Exception {
        PlaybackActivity activity = openOnline();
        activity.findViewById(R.id.liveback_menu).performClick();
        SettingFragment settings = (SettingFragment) shown(activity, SettingFragment.class);
        settings.getDialog().findViewById(R.id.extra_menus_feedback).performClick();
        PBFeedbackDialogFragment feedback = (PBFeedbackDialogFragment) shown(activity, PBFeedbackDialogFragment.class);
        assertNotNull(feedback);
        View dialog = feedback.getDialog().getWindow().getDecorView();
        RecyclerView presets = dialog.findViewById(R.id.feedback_selectors);
        presets.measure(0, 0);
        presets.layout(0, 0, 600, 1200);
        presets.getChildAt(1).performClick();
        ((TextView) dialog.findViewById(R.id.feedback_phone_input)).setText("13800000000");
        dialog.findViewById(R.id.feedback_submit).performClick();
        waitFor("/feedback/submit");

        JSONObject sent = new JSONObject(asked.get("/feedback/submit"));
        assertEquals("13800000000", sent.getString("telephone"));
        assertEquals("无法播放;", sent.getString("content"));
        assertEquals("room7", sent.getString("roomId"));
        assertEquals("u1", sent.getString("userNumber"));
        assertNull(shown(activity, PBFeedbackDialogFragment.class));
    }

    static PlaybackView find(View v) {
        if (v instanceof PlaybackView) return (PlaybackView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PlaybackView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void offlineClassOpensRegularScreenAndPostsPositionOnExit() throws Exception {
        File video = tmp.newFile("v.mp4");
        Files.write(video.toPath(), new byte[1024]);
        File signal = tmp.newFile("all.json");
        Files.write(signal.toPath(), "[]".getBytes(StandardCharsets.UTF_8));

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackUtil.offlinePlay(launcher, "room1", "lesson9", video.getPath(), signal.getPath(), "1");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());

        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackView view = find(activity.getWindow().getDecorView());
        assertNotNull(view);
        assertEquals("room1", view.getCurrVideoInfoParams().getVideoInfoParams().getBigRoomId());
        assertNotNull(view.getChatVM());

        EventBus.getDefault().register(this);
        activity.onExit();
        assertEquals(1, posted.size());
        assertEquals(DownloadEventType.ASYNC_PLAY_POSITION, posted.get(0).type);
        assertEquals("lesson9", posted.get(0).get("courseId"));
        assertTrue(activity.isFinishing());
    }
}
