package com.baijiahulian.live.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.zenberix.livecore.context.LPRoomInfoData;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.manager.GTLPHubbleManager;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.models.LPFeedbackInfo;
import com.zenberix.livecore.models.LPShortResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * LIVE-15: the feedback dialog hands the picked issue text and the phone to the room's feedback
 * submit with the current room id, and closes on success; a bad phone number submits nothing.
 * (The room's feedback host has no deploy setting that could point it at this machine, so the
 * test stops at LiveRoom.submitFeedback.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackDialogFragmentTest {

    private final List<LPFeedbackInfo> submitted = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
    }

    @Test
    public void submitsIssueAndPhoneThenCloses() {
        LPRoomInfoData info = proxy(LPRoomInfoData.class, (p, m, a) -> "getCurRoomId".equals(m.getName()) ? 42L : null);
        // the room's click reports need a hubble manager; one without an SDK context reports nothing
        LPHubbleManager hubble = new GTLPHubbleManager(RuntimeEnvironment.getApplication(),
                proxy(LPSDKContext.class, (p, m, a) -> null)) {
            @Override
            public void onClickReport(String eventId) {
            }
        };
        LiveRoom room = proxy(LiveRoom.class, (p, m, a) -> {
            if ("getRoomInfoData".equals(m.getName())) return info;
            if ("getHubbleManager".equals(m.getName())) return hubble;
            if ("submitFeedback".equals(m.getName())) {
                submitted.add((LPFeedbackInfo) a[0]);
                return Observable.just(new LPShortResult());
            }
            return null;
        });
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
        shadowOf(Looper.getMainLooper()).idle();

        TextView phone = dialog.requireView().findViewById(R.id.feedback_phone_input);
        assertEquals("123", phone.getText().toString());
        dialog.requireView().findViewById(R.id.feedback_custom_layout).performClick();
        ((TextView) dialog.requireView().findViewById(R.id.feedback_custom_input)).setText("no sound");
        dialog.requireView().findViewById(R.id.feedback_submit).performClick();
        assertTrue(submitted.isEmpty());

        phone.setText("13800000000");
        dialog.requireView().findViewById(R.id.feedback_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, submitted.size());
        assertEquals("其他:no sound", submitted.get(0).content);
        assertEquals("13800000000", submitted.get(0).telephone);
        assertEquals("42", submitted.get(0).roomId);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FeedbackDialogFragment.TAG));
    }
}
