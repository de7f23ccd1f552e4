/*
 * Drives the liveback UI SDK under Robolectric against a local backend. The tests cover entry with
 * a play token and offline entry from a folder. They also cover the message fragment's picture
 * sizing and clearing, class start and end events fed through the room server, the toast, and the
 * web dialog's origin check. SDK settings go through static calls and are cleared after each test.
 * awaitEntered polls the entry-message label while idling the main looper so that work posted
 * there gets run.
 */
package com.dralania.liveback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.dralania.liveback.ui.activity.LiveBackActivity;
import com.dralania.liveback.ui.constant.PBConstants;
import com.dralania.liveback.ui.fragment.LiveBackMessageFragment;
import com.dralania.liveback.ui.listener.LiveBackEnterListener;
import com.dralania.liveback.ui.model.LiveBackInfoModel;
import com.dralania.liveback.ui.model.LiveBackItem;
import com.dralania.liveback.ui.model.LiveBackParam;
import com.dralania.liveback.ui.model.PBIFrameOperationModel;
import com.dralania.liveback.ui.view.MarkPointView;
import com.dralania.liveback.ui.view.PBToast;
import com.dralania.liveback.ui.webdialog.PopWebDialogFragment;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPMessageUserModel;
import com.zenberix.livecore.network.LPRoomServer;
import com.zenberix.player.playback.LivePlaybackSDK;
import com.zenberix.player.playback.PBRoom;
import com.zenberix.player.playback.mocklive.PBSDKContextImpl;
import com.zenberix.player.bean.CloudMarkPointModel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The liveback SDK enters a playback room with a play token. LiveBackUiSDK asks the room service
 * (its fixed Test host, the stand-in) for the room's type and starts LiveBackActivity for the item; the
 * activity builds the room through LivePlaybackSDK, which sends the token to the room info service of the
 * deploy environment, downloads the room's replay file and prepares it, and the activity reports the room
 * entered and plays the class, with the video platform's dots on the seek bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveBackUiSDKTest {

    /**
     * Holds the offline folder, and the video file and root path given to newPlayBackRoom; it is
     * deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Tests read recorded requests with last(path), which the offline test expects to be null for
     * a path that was never called.
     */
    private final StandInBackend backend = StandIn.start();

    /**
     * The deploy type and params are set through static calls, so clearing after each test keeps
     * one test's settings out of the next.
     */
    @After
    public void clear() {
        LiveBackUiSDK.clear();
    }

    @Test
    public void playTokenEntersThePlaybackRoomAndPlays() throws Exception {
        // the host enters from one of its screens
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The Test deploy type selects the room-service and video-platform hosts asserted below
        // through the Host header.
        LiveBackUiSDK.initPBDeployType(LPConstants.LPDeployType.Test);
        LiveBackUiSDK.setLiveBackParam(new LiveBackParam.Builder().partnerId(1L).build());
        LiveBackItem item = new LiveBackItem();
        // With useToken set, the sign is sent as the token, as the playback info request checked
        // below shows.
        item.useToken = true;
        item.canPlayback = new LiveBackInfoModel.Flag();
        item.canPlayback.flag = true;
        item.playParams = new LiveBackInfoModel.PlayParam();
        item.playParams.roomNo = "123"; // the replay of live room 123
        item.playParams.sign = "play-token-123";
        // One-element arrays let the anonymous listener store results for the test; the error text
        // also goes into assertNotNull's failure message.
        final String[] error = new String[1];
        final boolean[] loaded = new boolean[1];
        LiveBackUiSDK.enterLiveBack(host, item, new LiveBackEnterListener() {
            @Override
            public void onLoadError(int code, String msg) {
                error[0] = code + msg;
            }

            @Override
            public void onLoadingComplete() {
                loaded[0] = true;
            }
        });

        // Waits for either a started activity or an error, so a refused entry fails at once with
        // its message instead of after the full wait.
        LiveRooms.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null || error[0] != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("no activity started: " + error[0], started);
        assertEquals("test-api.livecloud.example", backend.last("/openapi/room/getRoomVideoType").headers.get("Host").get(0));
        assertEquals(LiveBackActivity.class.getName(), started.getComponent().getClassName());
        // enterLiveBack writes entityType into the caller's own item, and here it must be pure
        // playback.
        assertEquals(PBConstants.EntityType.PURE_PLAY_BACK, item.playParams.entityType);
        LiveRooms.waitUntil(() -> loaded[0]);
        assertTrue("the host is told the room was entered", loaded[0]);

        // Robolectric only records the started intent, so the test builds LiveBackActivity from it
        // and runs it through setup itself.
        ActivityController<LiveBackActivity> controller = Robolectric.buildActivity(LiveBackActivity.class, started).setup();
        String entered = awaitEntered(controller);
        assertNotNull(backend.last("/web/playback/getPlaybackInfo"));
        // The request body is form-encoded, so it is URL-decoded before checking for the room
        // number as room_id and the sign as token.
        String request = URLDecoder.decode(backend.last("/web/playback/getPlaybackInfo").body, "UTF-8");
        assertTrue(request, request.contains("room_id=123") && request.contains("token=play-token-123"));
        assertTrue(entered, entered.contains("成功进入回放教室"));

        TextView position = controller.get().findViewById(R.id.ayout_liveback_control_current_pos_tx);
        // The position reads mm:ss with two digits each, so string comparison orders it like time;
        // at or past "00:02" means at least two seconds have played.
        LiveRooms.waitUntil(() -> position.getText().toString().compareTo("00:02") >= 0);
        assertTrue(position.getText().toString(), position.getText().toString().compareTo("00:02") >= 0);
        // The dots come from the Test video platform host and are read by reflection from
        // MarkPointView's private markPoints; the first two must have second values 0 and 3.
        assertEquals("test-api.videoplatform.example", backend.last("/openapi/dot/getDot").headers.get("Host").get(0));
        Field dots = MarkPointView.class.getDeclaredField("markPoints");
        dots.setAccessible(true);
        List<?> onSeekBar = (List<?>) dots.get(controller.get().findViewById(R.id.ayout_liveback_control_seekbar));
        assertEquals(Arrays.asList(0, 3), Arrays.asList(((CloudMarkPointModel.MarkPoint) onSeekBar.get(0)).second,
                ((CloudMarkPointModel.MarkPoint) onSeekBar.get(1)).second));

        // it plays past the replayed chat messages (2, 5 and 10 s), which show as rows of the message list
        LiveRooms.waitUntil(() -> position.getText().toString().compareTo("00:11") >= 0, 20000);
        // Joins each row's text with '|' in on-screen order; getChildCount counts only rows
        // currently laid out, so all three messages must be shown.
        RecyclerView rows = controller.get().findViewById(R.id.fragment_liveback_message_recycleview);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.append(((TextView) rows.getChildAt(i).findViewById(R.id.item_liveback_message_txt)).getText()).append('|');
        }
        // The first row keeps its leading full-width spaces, and the comparison is exact including
        // them.
        assertEquals("　　　王老师 同学们好|小明 老师好|小红 测试做完了|", shown.toString());
        // Takes the activity through its remaining lifecycle steps.
        controller.pause().stop().destroy();
    }

    /**
     * An offline item plays its downloaded folder: the room enters from the video file and the
     * unpacked signal package there; nothing is asked of the server.
     */
    @Test
    public void offlineItemEntersFromItsFolder() throws Exception {
        // The folder and the video file are both named after the room number; the video file holds
        // only four bytes.
        File folder = tmp.newFolder("5800124");
        File video = new File(folder, "5800124");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        // all.json is copied from room 5800123's playback data into the folder for room 5800124.
        Files.copy(new File(StandInBackend.DATA, "files/playback/5800123/all.json").toPath(), new File(folder, "all.json").toPath());
        LiveBackUiSDK.initPBDeployType(LPConstants.LPDeployType.Test);
        // Offline is set on both the SDK params and the item, and the test sets entityType itself
        // instead of having it looked up.
        LiveBackUiSDK.setLiveBackParam(new LiveBackParam.Builder().isOffline(true).build());
        LiveBackItem item = new LiveBackItem();
        item.filePath = folder.getAbsolutePath();
        item.canPlayback = new LiveBackInfoModel.Flag();
        item.canPlayback.flag = true;
        item.playParams = new LiveBackInfoModel.PlayParam();
        item.playParams.roomNo = "5800124";
        item.playParams.isOffline = true;
        item.playParams.entityType = PBConstants.EntityType.PURE_PLAY_BACK;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveBackUiSDK.enterLiveBack(host, item, new LiveBackEnterListener() {
            @Override
            public void onLoadError(int code, String msg) {
            }

            @Override
            public void onLoadingComplete() {
            }
        });

        // The started intent is read at once with no wait, so offline entry must start the
        // activity before enterLiveBack returns.
        ActivityController<LiveBackActivity> controller = Robolectric.buildActivity(LiveBackActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        String entered = awaitEntered(controller);
        assertTrue(entered, entered.contains("成功进入回放教室"));
        // last returns null here because the playback info service was never asked.
        assertNull(backend.last("/web/playback/getPlaybackInfo"));
        controller.pause().stop().destroy();
    }

    /** A picture in the replayed chat shows in a box of the picture's shape, at most 160dp a side. */
    @Test
    public void chatPictureKeepsItsShape() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveBackMessageFragment fragment = new LiveBackMessageFragment();
        // commitNow adds the fragment synchronously, so its views and adapter exist before the
        // adapter is read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LPMessageModel picture = new LPMessageModel();
        picture.type = LPConstants.MessageType.Image;
        picture.content = "[img]";
        picture.data = new LPMessageDataModel();
        // The 800x400 picture is wider than 160dp, so its box must be 160dp wide and keep the 2:1
        // shape at 80dp high.
        picture.data.width = 800;
        picture.data.height = 400;
        picture.from = new LPMessageUserModel();
        picture.from.name = "王老师";
        picture.from.type = LPConstants.LPUserType.Teacher;
        // The adapter and its setMessageList are private and reached by reflection; after the list
        // is set, notifyDataSetChanged and a looper idle let the RecyclerView lay out the row.
        Field field = LiveBackMessageFragment.class.getDeclaredField("messageAdapter");
        field.setAccessible(true);
        RecyclerView.Adapter<?> adapter = (RecyclerView.Adapter<?>) field.get(fragment);
        Method setList = adapter.getClass().getDeclaredMethod("setMessageList", List.class);
        setList.setAccessible(true);
        setList.invoke(adapter, Collections.singletonList(picture));
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = host.findViewById(R.id.fragment_liveback_message_recycleview);
        View box = rows.getChildAt(0).findViewById(R.id.item_liveback_message_img_container);
        // Width and height are compared as one "WxH" string so a failure shows both; dip2px
        // converts with the test display's density.
        assertEquals(DisplayUtils.dip2px(host, 160) + "x" + DisplayUtils.dip2px(host, 80),
                box.getLayoutParams().width + "x" + box.getLayoutParams().height);
    }

    /** Clearing the chat empties the shown list. */
    @Test
    public void clearedChatShowsNoMessage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveBackMessageFragment fragment = new LiveBackMessageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment is given a playback room for 5800124 on the Test deploy type before its
        // list is filled.
        fragment.setRoom(LivePlaybackSDK.newPlayBackRoom(RuntimeEnvironment.getApplication(), 5800124L,
                LPConstants.LPDeployType.Test, tmp.newFile("video"), tmp.getRoot().getPath()));
        LPMessageModel message = new LPMessageModel();
        message.type = LPConstants.MessageType.Text;
        message.content = "同学们好";
        message.from = new LPMessageUserModel();
        message.from.name = "王老师";
        message.from.type = LPConstants.LPUserType.Teacher;
        Field field = LiveBackMessageFragment.class.getDeclaredField("messageAdapter");
        field.setAccessible(true);
        RecyclerView.Adapter<?> adapter = (RecyclerView.Adapter<?>) field.get(fragment);
        Method setList = adapter.getClass().getDeclaredMethod("setMessageList", List.class);
        setList.setAccessible(true);
        setList.invoke(adapter, Collections.singletonList(message));
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = host.findViewById(R.id.fragment_liveback_message_recycleview);
        // One row is laid out before clearing, so a count of zero after clearMessage shows the row
        // was removed.
        assertEquals(1, rows.getChildCount());

        fragment.clearMessage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getChildCount());
    }

    /** A class start and a class end replayed in the room each reach who listens for them. */
    @Test
    public void classStartAndEndReachTheirListeners() throws Exception {
        // The room is built directly through LivePlaybackSDK without the activity; its room server
        // is taken from the private mLPSDKContext and fed raw messages.
        PBRoom room = LivePlaybackSDK.newPlayBackRoom(RuntimeEnvironment.getApplication(), 5800124L,
                LPConstants.LPDeployType.Test, tmp.newFile("video"), tmp.getRoot().getPath());
        TestObserver<?> starts = room.getObservableOfClassStart().test();
        TestObserver<?> ends = room.getObservableOfClassEnd().test();
        Field context = room.getClass().getDeclaredField("mLPSDKContext");
        context.setAccessible(true);
        LPRoomServer server = ((PBSDKContextImpl) context.get(room)).getRoomServer();
        // The connection argument is null, and each message gives only its message_type.
        server.onMessage(null, "{\"message_type\":\"class_start\"}");
        server.onMessage(null, "{\"message_type\":\"class_end\"}");
        // Idling runs anything posted to the main looper; each observer must then hold exactly one
        // value and no error.
        shadowOf(Looper.getMainLooper()).idle();
        starts.assertNoErrors().assertValueCount(1);
        ends.assertNoErrors().assertValueCount(1);
    }

    /** The liveback screens' toast shows its message. */
    @Test
    public void toastShowsItsMessage() {
        // Reads the message from toast_text in the view of the latest toast.
        PBToast.showText(RuntimeEnvironment.getApplication(), "已保存", true);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("已保存", text.getText().toString());
    }

    /** A classroom web dialog's bridge acts for its own page only: a page of another origin can't close it. */
    @Test
    public void webDialogHearsOnlyItsOwnPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PBIFrameOperationModel model = new PBIFrameOperationModel();
        // The model reaches the dialog through its arguments; what decides the outcome here is the
        // page origin reported to onPageStarted.
        model.type = "checkIn";
        Bundle args = new Bundle();
        args.putSerializable(PopWebDialogFragment.IFRAME_OPERATION_MODEL, model);
        PopWebDialogFragment dialog = new PopWebDialogFragment();
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "web");
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is the first child of the dialog's web container, not the container itself.
        WebView page = (WebView) ((ViewGroup) dialog.getDialog().findViewById(R.id.pb_base_web_dialog_wv)).getChildAt(0);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A page start from another origin becomes the current page, so the closeWin message sent
        // next is ignored and the dialog stays shown.
        client.onPageStarted(page, "https://elsewhere.example/", null);
        dialog.send("{\"type\":\"closeWin\"}");
        assertTrue(dialog.getDialog().isShowing());
        // Restarting on the URL the dialog itself loaded restores its own origin; closeWin then
        // dismisses it, and after idling getDialog() returns null.
        client.onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        dialog.send("{\"type\":\"closeWin\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog.getDialog());
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s, idling the main looper each time. It returns the
     * label's text whether or not the entry text appeared, so callers assert on that text and show
     * it on failure.
     */
    private static String awaitEntered(ActivityController<LiveBackActivity> controller) throws InterruptedException {
        TextView messages = controller.get().findViewById(R.id.activity_liveback_enter_room_message);
        for (int i = 0; i < 200 && !messages.getText().toString().contains("成功进入回放教室"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return messages.getText().toString();
    }
}
