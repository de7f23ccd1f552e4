package com.baijiahulian.live.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.google.gson.JsonObject;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.livecore.context.LiveRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * In room 123 the feedback dialog sends the picked issue, the typed text and the phone through the
 * room to the feedback host (the stand-in) with the room id, closes and thanks the user; a bad phone number
 * submits nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackDialogFragmentTest {

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
    }

    @Test
    public void submitsIssueAndPhoneThenCloses() throws Exception {
        // The backend is started before the room is entered, so the room's requests reach it.
        StandInBackend backend = StandIn.start();
        LiveRoom room = LiveRooms.enter(123, null, null);
        // getPhoneNumber gives "123", which the dialog shows in its phone field; boolean methods
        // answer false so the proxy does not throw.
        LiveRoomRouterListener router = proxy(LiveRoomRouterListener.class, (p, m, a) -> "getLiveRoom".equals(m.getName()) ? room
                : "getPhoneNumber".equals(m.getName()) ? "123" : m.getReturnType() == boolean.class ? false : null);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppCompatActivity activity = controller.setup().get();
        FeedbackDialogFragment dialog = new FeedbackDialogFragment();
        FeedbackPresenter presenter = new FeedbackPresenter(dialog);
        presenter.setRouter(router);
        dialog.setPresenter(presenter);
        dialog.show(activity.getSupportFragmentManager(), FeedbackDialogFragment.TAG);
        // Idling after show lets the dialog build its view before requireView is used.
        shadowOf(Looper.getMainLooper()).idle();

        TextView phone = dialog.requireView().findViewById(R.id.feedback_phone_input);
        assertEquals("123", phone.getText().toString());
        // Picks the custom entry before typing into its input.
        dialog.requireView().findViewById(R.id.feedback_custom_layout).performClick();
        ((TextView) dialog.requireView().findViewById(R.id.feedback_custom_input)).setText("no sound");
        dialog.requireView().findViewById(R.id.feedback_submit).performClick();
        // With phone "123" the submit sends no request to the feedback path.
        assertNull(backend.last("/feedback/submit"));

        phone.setText("13800000000");
        RecyclerView reasons = dialog.requireView().findViewById(R.id.feedback_selectors);
        // The first row of the reason list is picked, along with the custom text below.
        reasons.getChildAt(0).performClick();
        ((TextView) dialog.requireView().findViewById(R.id.feedback_custom_input)).setText("画面一直黑屏");
        dialog.requireView().findViewById(R.id.feedback_submit).performClick();
        LiveRooms.waitUntil(() -> ShadowToast.showedCustomToast("反馈成功，请保持电话畅通，我们尽快与您联系", R.id.toast_textview));
        assertTrue(ShadowToast.showedCustomToast("反馈成功，请保持电话畅通，我们尽快与您联系", R.id.toast_textview));
        JsonObject submitted = backend.playback.data.getAsJsonArray("feedback").get(0).getAsJsonObject();
        // The reason text is read from the row itself, so the expected content follows whatever
        // the list shows.
        String reason = ((TextView) reasons.getChildAt(0).findViewById(R.id.feedback_desc)).getText().toString();
        // Content joins the reason and the custom text as reason + ";其他:" + text.
        assertEquals(reason + ";其他:画面一直黑屏", submitted.get("content").getAsString());
        assertEquals("13800000000", submitted.get("telephone").getAsString());
        assertEquals("123", submitted.get("roomId").getAsString());
        // After a successful submit the dialog is no longer found by its tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FeedbackDialogFragment.TAG));
    }
}
