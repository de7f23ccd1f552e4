/*
 * Robolectric tests that drive PlaybackActivity end to end. Each test launches the activity from
 * the Intent that PlaybackUtil starts, against the local backend that StandIn.start sets up, then
 * clicks views, idles the main looper and checks UI state, player state, preferences or the
 * request bodies the backend recorded. The helpers share state: openOnline sets the backend field
 * that waitFor and asksPlaybackInfo read, so one of the openOnline overloads must run before those
 * two helpers. container and find locate the component container and the PlaybackView by walking
 * the view tree. await, waitFor and asksPlaybackInfo poll with real sleeps, because replies from
 * the backend arrive off the main thread.
 */
package com.valravia.weishi.room.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valravia.weishi.TestHostApp;
import com.valravia.weishi.download.DownloadEventType;
import com.zenberix.playback.feedback.PBFeedbackDialogFragment;
import com.zenberix.playback.clarity.ClarityDialogFragment;
import com.zenberix.playback.controller.catalog.CatalogFragment;
import com.zenberix.playback.ui.component.ComponentContainer;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import android.view.MotionEvent;
import com.zenberix.playback.playback.PlaybackView;
import com.zenberix.playback.setting.SettingFragment;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.playback.util.NetWatchUtil;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.google.gson.JsonObject;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import android.widget.ListView;
import android.text.Spanned;
import android.text.style.URLSpan;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.PBMessageModel;
import com.zenberix.pbvm.models.PBUserModel;
import com.zenberix.pbvm.ppt.LPPPTView;
import com.zenberix.playback.ui.component.oldchat.OldChatComponent;
import com.zenberix.playback.ui.component.ppt.PPTComponent;
import io.reactivex.Observable;
import java.lang.reflect.Proxy;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.json.JSONObject;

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
 * The regular playback screen as the app opens it (PlaybackUtil): the screen itself, its
 * settings panel, the feedback sent from there to the feedback host of the deploy environment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHostApp.class)
public class PlaybackActivityTest {

    /**
     * Holds the offline test's video and signal files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled only while this instance is registered on the default EventBus, which only the
     * offline test does, so the entries are in the order they were posted.
     */
    private final List<DownloadEventType> posted = new ArrayList<>();
    /**
     * Assigned by the openOnline(JsonObject...) overload and null until then, so waitFor and
     * asksPlaybackInfo fail in any test that does not open a class first.
     */
    private StandInBackend backend;

    @Subscribe
    public void onEvent(DownloadEventType event) {
        posted.add(event);
    }

    @After
    public void tearDown() {
        // Runs after every test, including tests that never registered this instance.
        EventBus.getDefault().unregister(this);
        NetWatchUtil.getInstance().release(); // process-wide, like the app whose receiver it holds: the next test's app is another
    }

    /** Opens an online class as WSLiveModule does; every host of the Test deploy is the stand-in backend. */
    private PlaybackActivity openOnline() throws Exception {
        // The default class uses playType "1", unlike pureClass's "3", so the tests that open it
        // do not wait for the video to start.
        JsonObject reply = new JsonObject();
        reply.addProperty("classId", "room7");
        reply.addProperty("userId", "u1");
        reply.addProperty("playType", "1");
        reply.addProperty("courseId", "lesson3");
        // A single reply, so the overload sets no playlist on the engine.
        return openOnline(reply);
    }

    /**
     * Only replies[0] goes through PlaybackUtil.entryRoom; any further replies only build the
     * engine's playlist. Calling this with no replies throws ArrayIndexOutOfBoundsException at
     * replies[0].
     */
    private PlaybackActivity openOnline(JsonObject... replies) throws Exception {
        // Must come before entryRoom, because start resets the recorded requests and points the
        // Test hosts at the backend before any request is made.
        backend = StandIn.start();
        // A plain launcher Activity lets shadowOf capture the Intent that entryRoom starts instead
        // of running it.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackUtil.entryRoom(launcher, replies[0]);
        // getNextStartedActivity removes the Intent from the shadow's queue, so each launcher
        // yields it only once.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        if (replies.length > 1) {
            // a course of several classes: the playlist the engine plays from (PlaybackActivity.setPlaybackData)
            List<IVideoInfoParams> course = new ArrayList<>();
            for (JsonObject reply : replies) {
                PlaybackInfoParam param = new PlaybackInfoParam();
                param.online(reply);
                // Only the first entry is marked for default play, because course is empty only on
                // the first pass; for room-a then room-b the flags are true and then false.
                param.getVideoInfoParams().isDefPlay = course.isEmpty();
                course.add(param);
            }
            ZenbeRixPlayBackEngine.getInstance().setDataSet(course);
            // The playlist is set and loaded before the activity is built, so the engine already
            // holds it when PlaybackActivity starts.
            ZenbeRixPlayBackEngine.getInstance().load();
        }
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        // Runs the main-looper tasks that setup posted, so the screen is settled when the caller
        // gets it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Idles first so that pending fragment transactions, such as a dialog being shown or
     * dismissed, are committed. It returns the first matching fragment, or null, which the tests
     * use to check that a dialog has closed.
     */
    private static Fragment shown(AppCompatActivity activity, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    /** The body of the last request to the path, once one has come. */
    private String waitFor(String path) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds. Idling each round lets main-thread
        // callbacks run, which may send the request being waited for.
        for (int i = 0; i < 250 && backend.last(path) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The path is the failure message, so a timeout names the request that never came.
        assertNotNull(path, backend.last(path));
        // Only the latest body is returned when several requests reached the same path.
        return backend.last(path).body;
    }

    /** The first frame asks the sign-in host once and loads the class's knowledge points. */
    @Test
    public void firstFrameAsksForSignInOnceAndLoadsKnowledgePoints() throws Exception {
        PlaybackActivity activity = openOnline(pureClass("5800123")); // the stand-in's class: its video plays
        // Located before any waiting so that the play event can later be dispatched straight to
        // the components.
        ComponentContainer container = container(activity.getWindow().getDecorView());
        // The sign-in request is awaited first, then the knowledge-point request, and both bodies
        // are checked after the repeated event.
        String enter = waitFor("/m/api/live/studentEnter");
        String knowledge = waitFor("/coursewareManage/mis/playbackManagement/listPlaybackPoint");
        container.dispatchPlayEvent(-99055, null); // a later first frame (after a seek) asks no more
        // Lets the container handle the repeated event on the main thread before the request count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(enter, enter.contains("5800123"));
        // Exactly one request shows that the second first-frame event sent no further sign-in.
        assertEquals(1, backend.requests("/m/api/live/studentEnter").size());
        assertTrue(knowledge, knowledge.contains("5800123"));
    }

    /** The menu button opens the settings panel; its eye-care switch turns the eye-care filter on. */
    @Test
    public void settingsPanelSwitchesEyeCare() throws Exception {
        PlaybackActivity activity = openOnline();
        // The click shows the settings dialog fragment; shown() idles so the transaction commits
        // before the lookup.
        activity.findViewById(R.id.liveback_menu).performClick();
        SettingFragment settings = (SettingFragment) shown(activity, SettingFragment.class);
        assertNotNull(settings);
        // The rows live in the dialog's own window, so they are looked up through getDialog() and
        // not through the activity.
        ListView rows = settings.getDialog().findViewById(R.id.wzzb_setting_view);
        assertEquals(View.VISIBLE, settings.getDialog().findViewById(R.id.extra_menus_feedback).getVisibility());
        // Row 0 is built straight from the adapter without a convertView, so the test does not
        // depend on the ListView having laid out its children.
        View eyeCare = rows.getAdapter().getView(0, null, rows);
        assertEquals("护眼模式", ((TextView) eyeCare.findViewById(R.id.menu_title)).getText().toString());
        eyeCare.findViewById(R.id.menu_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default is false, so true can come only from the switch having written the
        // preference.
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean(activity, PBConstants.SPKey.IS_EYE_CARE.getSpKey(), false));
    }

    /** A settings row the list shows again at another position switches the setting it now shows. */
    @Test
    public void reusedSettingsRowSwitchesItsOwnSetting() throws Exception {
        PlaybackActivity activity = openOnline();
        activity.findViewById(R.id.liveback_menu).performClick();
        SettingFragment settings = (SettingFragment) shown(activity, SettingFragment.class);
        ListView rows = settings.getDialog().findViewById(R.id.wzzb_setting_view);
        View eyeCare = rows.getAdapter().getView(0, null, rows);
        View doNotDisturb = rows.getAdapter().getView(1, eyeCare, rows); // the list reuses the row's view
        // The reused view now shows row 1, so its switch must act on do-not-disturb and not on eye
        // care, the row it was first built for.
        doNotDisturb.findViewById(R.id.menu_switch).performClick();
        assertNull(shown(activity, SettingFragment.class)); // do-not-disturb closes the panel
        // Eye care stays false, so the click on the reused view did not reach the setting of row
        // 0.
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean(activity, PBConstants.SPKey.IS_EYE_CARE.getSpKey(), false));
    }

    /** The definition button opens the clarity panel with the one definition played; a tap closes it. */
    @Test
    public void clarityPanelListsTheDefinitionAndCloses() throws Exception {
        PlaybackActivity activity = openOnline();
        // The definition button opens the clarity dialog, and shown() commits it before the cast.
        activity.findViewById(R.id.layout_liveback_bottom_control_definition).performClick();
        ClarityDialogFragment clarity = (ClarityDialogFragment) shown(activity, ClarityDialogFragment.class);
        ListView rows = clarity.getDialog().findViewById(R.id.layout_liveback_list_dialog_lv);
        // One row: the class offers exactly one definition.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("720P", ((TextView) row.findViewById(R.id.item_list_tv)).getText().toString());
        // Tapping the row's container both picks the definition and dismisses the dialog, which
        // the null lookup below confirms.
        row.findViewById(R.id.item_list_container).performClick();
        assertNull(shown(activity, ClarityDialogFragment.class));
    }

    /** A teacher's line in the chat links its web address. */
    @Test
    @SuppressWarnings("unchecked")
    public void teacherChatLineLinksItsWebAddress() throws Exception {
        // The tree walk finds the container whose OLD_CHAT_COMPONENT receives the fake view model.
        ComponentContainer container = container(openOnline().getWindow().getDecorView());
        PBMessageModel message = new PBMessageModel();
        message.from = new PBUserModel();
        message.from.type = LPConstants.LPUserType.Teacher;
        message.from.name = "王老师";
        message.from.number = "t1";
        message.type = LPConstants.MessageType.Text;
        message.content = "课件见 www.example.com";
        // A dynamic proxy stands in for ChatVM. getMessageCount returns 1, getMessage returns the
        // same message for any argument, and every getObservable* method returns
        // Observable.never(), which emits nothing. Every other method returns null.
        ChatVM chatVM = (ChatVM) Proxy.newProxyInstance(ChatVM.class.getClassLoader(), new Class<?>[]{ChatVM.class},
                (p, m, a) -> m.getName().equals("getMessageCount") ? 1 : m.getName().equals("getMessage") ? message
                        : m.getName().startsWith("getObservable") ? Observable.never() : null);
        OldChatComponent chat = (OldChatComponent) container.getComponentByKey(ComponentKey.OLD_CHAT_COMPONENT);
        // Loads the proxy's single message into the chat component's adapter.
        chat.loadMessage(chatVM);
        RecyclerView rows = chat.getView().findViewById(R.id.message_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        // The holder is created and bound by hand with view type 0, so the RecyclerView needs no
        // layout pass.
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(row, 0);
        TextView text = row.itemView.findViewById(R.id.item_liveback_message_txt);
        // Exactly one URLSpan: only the web address in the content is linked.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
    }

    /** The slides view, asked for animated slides it has no view for, starts again after a stop. */
    @Test
    public void slidesStartAgainWhenAskedForAnimatedSlides() throws Exception {
        ComponentContainer container = container(openOnline().getWindow().getDecorView());
        LPPPTView ppt = ((PPTComponent) container.getComponentByKey(ComponentKey.PPT_COMPONENT)).getPPTView();
        // Precondition: the slides view is attached before the stop and start cycle.
        assertTrue(ppt.isAttached());
        // The order matters: stop, then ask for animated slides, then start, so that the restart
        // happens with the flag set.
        ppt.onStop();
        ppt.setAnimPPTEnable(true);
        ppt.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ppt.isFlingEnable()); // the plain whiteboard turns its own pages
    }

    /** Each tap on the speed button steps the player's rate on, from 1.0 to 1.2, then to 1.5. */
    @Test
    public void speedButtonStepsTheRate() throws Exception {
        PlaybackActivity activity = openOnline(pureClass("5800123")); // the stand-in's class: its video plays
        // Waits for STATE_STARTED before tapping, since the rate is checked on the running player.
        await(() -> find(activity.getWindow().getDecorView()).getPlayerStatus() == PlayerStatus.STATE_STARTED);
        TextView speed = activity.findViewById(R.id.layout_liveback_bottom_control_speed);
        speed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the label and the player's rate are checked after each tap, so a step that changes
        // only one of them fails.
        assertEquals("1.2X", speed.getText().toString());
        assertEquals(1.2f, find(activity.getWindow().getDecorView()).getVideoPlayer().getPlayRate(), 0.001f);
        speed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.5X", speed.getText().toString());
        assertEquals(1.5f, find(activity.getWindow().getDecorView()).getVideoPlayer().getPlayRate(), 0.001f);
    }

    /** The bars shown again by a second speed step stay up five seconds from that step. */
    @Test
    public void barsStayUpFiveSecondsAfterTheLatestSpeedStep() throws Exception {
        // Uses pureClass so that the video actually starts.
        PlaybackActivity activity = openOnline(pureClass("5800123")); // the stand-in's class: its video plays
        await(() -> find(activity.getWindow().getDecorView()).getPlayerStatus() == PlayerStatus.STATE_STARTED);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6)); // the bars shown at the start go
        TextView speed = activity.findViewById(R.id.layout_liveback_bottom_control_speed);
        // First speed tap at about 6 s of looper time.
        speed.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Second tap at about 9 s, 3 s after the first.
        speed.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // At about 12 s the bars are still up. A 5-second timer counted from the first tap would
        // have hidden them at 11 s, so they are timed from the latest step.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.control_bottom_container).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // At about 15 s, 6 s after the second tap, the bars are gone.
        assertEquals(View.GONE, activity.findViewById(R.id.control_bottom_container).getVisibility());
    }

    /** With storage granted, the snapshot button saves the playing class's picture and says so. */
    @Test
    public void snapshotIsSaved() throws Exception {
        PlaybackActivity activity = openOnline(pureClass("5800123")); // the stand-in's class: its video plays
        // Storage permission is granted before the click, so the snapshot takes the path that
        // writes to the album.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        await(() -> find(activity.getWindow().getDecorView()).getPlayerStatus() == PlayerStatus.STATE_STARTED);
        activity.findViewById(R.id.layout_liveback_control_right_snapshot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result is read from the snapshot toast view inside the activity, not from a system
        // Toast.
        assertEquals("截图已保存至相册", ((TextView) activity.findViewById(R.id.live_view_snap_shot_toast)).getText().toString());
    }

    /** A snapshot that can't be written to the album (a file stands where its folder goes) says it failed. */
    @Test
    public void snapshotThatCannotBeWrittenSaysSo() throws Exception {
        // A plain file created at the album folder's path, so the folder cannot be created there
        // when the snapshot is saved.
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera/sampleclass");
        folder.getParentFile().mkdirs();
        // createNewFile returns true only if nothing already existed at that path.
        assertTrue(folder.createNewFile());
        PlaybackActivity activity = openOnline(pureClass("5800123"));
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        await(() -> find(activity.getWindow().getDecorView()).getPlayerStatus() == PlayerStatus.STATE_STARTED);
        activity.findViewById(R.id.layout_liveback_control_right_snapshot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片保存失败", ((TextView) activity.findViewById(R.id.live_view_snap_shot_toast)).getText().toString());
    }

    /**
     * A class reply with playType "3"; the tests that need the video to play open their class with
     * this. The caller chooses the room id.
     */
    private static JsonObject pureClass(String room) {
        JsonObject reply = new JsonObject();
        reply.addProperty("classId", room);
        reply.addProperty("playType", "3");
        reply.addProperty("userId", "u1");
        reply.addProperty("courseId", "lesson3");
        return reply;
    }

    /** The catalog lists the course's classes and switches to the one tapped. */
    @Test
    public void catalogSwitchesClass() throws Exception {
        // Two replies, so openOnline loads a two-class playlist on the engine.
        PlaybackActivity activity = openOnline(pureClass("room-a"), pureClass("room-b"));
        // Waits for the first class's playback-info request before opening the catalog.
        waitFor("/web/playback/getPlaybackInfo");
        activity.findViewById(R.id.layout_liveback_bottom_control_classType).performClick();
        CatalogFragment catalog = (CatalogFragment) shown(activity, CatalogFragment.class);
        ListView rows = catalog.getDialog().findViewById(R.id.fragment_liveback_catalog_listview);
        // One row per class in the playlist.
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is room-b, the second reply.
        rows.getAdapter().getView(1, null, rows).performClick();
        // asked, and after the stand-in's error answer asked again on the DCDN host
        assertTrue(asksPlaybackInfo("room-b", 2));
        assertNull(shown(activity, CatalogFragment.class));
        // The engine's current class is now room-b, not only the highlighted row.
        assertEquals("room-b", find(activity.getWindow().getDecorView()).getCurrVideoInfoParams().getVideoInfoParams().getBigRoomId());
    }

    /** Whether the room's playback info comes to be asked for the given number of times. */
    private boolean asksPlaybackInfo(String room, int times) throws Exception {
        for (int i = 0; i < 250; i++) {
            int asks = 0;
            for (StandInBackend.Request ask : backend.requests("/getPlaybackInfo")) {
                if (java.net.URLDecoder.decode(ask.body, "UTF-8").contains("room_id=" + room)) asks++;
            }
            if (asks >= times) return true;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Depth-first walk in child order that returns the first ComponentContainer found, or null if
     * the tree has none.
     */
    static ComponentContainer container(View v) {
        if (v instanceof ComponentContainer) return (ComponentContainer) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ComponentContainer found = container(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A synthetic drag with one down, three moves and one up, 20 ms apart and sharing the same
     * down time. The moves go 1/8 of the way, then halfway from there to the end, then to the end.
     * For 710 to 10 the y values are 710, 622.5, 316.25, 10 and 10.
     */
    private static void swipe(View view, float x, float fromY, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        float y = fromY + (toY - fromY) / 8;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, (y + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** A swipe up on the left half brightens the screen, on the right half turns up the volume; locked, swipes do nothing. */
    @Test
    public void swipesSetBrightnessAndVolumeUnlessLocked() throws Exception {
        PlaybackActivity activity = openOnline();
        View gestures = activity.findViewById(R.id.wzzb_playback_gesture_view);
        // Exact 1280 by 720 specs give the gesture view the size that its left/right split and
        // step sizes are worked out from.
        gestures.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        gestures.layout(0, 0, 1280, 720);
        android.media.AudioManager audio = (android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The volume starts at 0, so the later value counts only the steps the swipe added.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);

        // x = 100 lies in the left half of the 1280 px width: a 700 px swipe up on the brightness
        // side.
        swipe(gestures, 100, 710, 10);
        // x = 1000 lies in the right half: the same swipe on the volume side.
        swipe(gestures, 1000, 710, 10);
        // Brightness ends at the maximum window value of 1.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        // 720 px over 15 steps: 48 px a step, so 700 px raise it 14 steps
        assertEquals(14, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));

        // After the screen-orientation button is clicked, a downward swipe on the left half would
        // otherwise dim the screen, so an unchanged 1 shows that the swipe was ignored.
        activity.findViewById(R.id.layout_liveback_control_screen_orientation).performClick();
        swipe(gestures, 100, 10, 710);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    /** Feedback chosen in the settings panel is posted with the class, the phone and the chosen problem, once the phone is valid. */
    @Test
    public void feedbackFromSettingsIsPosted() throws Exception {
        PlaybackActivity activity = openOnline();
        activity.findViewById(R.id.liveback_menu).performClick();
        SettingFragment settings = (SettingFragment) shown(activity, SettingFragment.class);
        // The feedback entry sits in the settings dialog, whose visibility is checked in
        // settingsPanelSwitchesEyeCare.
        settings.getDialog().findViewById(R.id.extra_menus_feedback).performClick();
        PBFeedbackDialogFragment feedback = (PBFeedbackDialogFragment) shown(activity, PBFeedbackDialogFragment.class);
        assertNotNull(feedback);
        View dialog = feedback.getDialog().getWindow().getDecorView();
        RecyclerView presets = dialog.findViewById(R.id.feedback_selectors);
        // measure(0, 0) passes UNSPECIFIED specs. Together with the layout below, this makes the
        // RecyclerView create its children so that getChildAt(1), the second preset, exists.
        presets.measure(0, 0);
        presets.layout(0, 0, 600, 1200);
        // The second preset's text, followed by a semicolon, is what the content field must carry.
        presets.getChildAt(1).performClick();
        ((TextView) dialog.findViewById(R.id.feedback_phone_input)).setText("23800000000");
        dialog.findViewById(R.id.feedback_submit).performClick(); // not a mobile number: nothing is sent
        ((TextView) dialog.findViewById(R.id.feedback_phone_input)).setText("13800000000");
        // Only this submit, with a number starting 13, gets through the check.
        dialog.findViewById(R.id.feedback_submit).performClick();
        // The posted body is parsed as JSON.
        JSONObject sent = new JSONObject(waitFor("/feedback/submit"));
        assertEquals("13800000000", sent.getString("telephone"));
        assertEquals("无法播放;", sent.getString("content"));
        // roomId and userNumber come from openOnline's default reply, room7 and u1.
        assertEquals("room7", sent.getString("roomId"));
        assertEquals("u1", sent.getString("userNumber"));
        // One request in total, so the earlier invalid submit sent nothing.
        assertEquals(1, backend.requests("/feedback/submit").size());
        // A successful submit also dismisses the feedback dialog.
        assertNull(shown(activity, PBFeedbackDialogFragment.class));
    }

    /**
     * The same depth-first walk as container, here for the PlaybackView.
     */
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

    /**
     * An offline pure-playback class plays its file; at the end the finish
     * view shows and the position is posted, its replay plays the class again, and leaving posts
     * the position again.
     */
    @Test
    public void offlineClassPlaysToTheFinishViewAndPostsPosition() throws Exception {
        // A 1 KB file as the video, together with the empty-array signal file below, both passed
        // to offlinePlay by path.
        File video = tmp.newFile("v.mp4");
        Files.write(video.toPath(), new byte[1024]);
        File signal = tmp.newFile("all.json");
        Files.write(signal.toPath(), "[]".getBytes(StandardCharsets.UTF_8));

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // Offline pure playback of room1 and lesson9 from local paths, launched like openOnline
        // through a plain launcher.
        PlaybackUtil.offlinePlay(launcher, "room1", "lesson9", video.getPath(), signal.getPath(), PlaybackUtil.PB_PURE_PLAY_BACK);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());

        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        PlaybackView view = find(activity.getWindow().getDecorView());
        assertNotNull(view);
        assertEquals("room1", view.getCurrVideoInfoParams().getVideoInfoParams().getBigRoomId());
        // The chat view model exists even though the class plays offline.
        assertNotNull(view.getChatVM());
        ComponentContainer container = container(activity.getWindow().getDecorView());

        // Registered before playback, so the position event posted at the finish is caught.
        EventBus.getDefault().register(this);
        await(() -> view.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        // Seeks near the end so that playback reaches the finish quickly.
        view.getVideoPlayer().seek(59);
        await(() -> container.getComponentByKey(ComponentKey.FINISH_VIEW_COMPONENT) != null);
        // The first event is the position post, carrying "60" as currentPlayPosition.
        assertEquals(DownloadEventType.ASYNC_PLAY_POSITION, posted.get(0).type);
        assertEquals("60", posted.get(0).get("currentPlayPosition"));

        activity.findViewById(R.id.activity_playback_finish_replay).performClick();
        // A position below 59 shows that replay started the class again from before the seek
        // point.
        await(() -> view.getPlayerStatus() == PlayerStatus.STATE_STARTED && view.getCurrentPosition() < 59);
        assertNull(container.getComponentByKey(ComponentKey.FINISH_VIEW_COMPONENT));

        // onExit posts the position a second time and finishes the activity.
        activity.onExit();
        assertEquals(2, posted.size());
        // The second post carries the course id that offlinePlay was given.
        assertEquals("lesson9", posted.get(1).get("courseId"));
        assertTrue(activity.isFinishing());
        view.getVideoPlayer().release();
    }

    /**
     * At most 150 rounds of 20 ms, about 3 seconds, shorter than waitFor; it fails through the
     * final assertTrue if the condition never holds.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
