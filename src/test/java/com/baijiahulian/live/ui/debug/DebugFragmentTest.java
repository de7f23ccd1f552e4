/*
 * Builds the debug fragment and presenter in an AppCompat activity around proxy router, room and
 * speak queue, and reads the codec text once commitNow returns. The queue lists s9 with H264 first
 * and t1 with H265 second, and the teacher is t1. So the field reads "H265" only if the entry is
 * matched by the teacher's user id rather than taken as the first one. No looper idling is needed,
 * because the text is checked as soon as the commit finishes.
 */
package com.baijiahulian.live.ui.debug;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/** The debug panel shows the codec of the teacher's stream, found in the speak queue by user id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugFragmentTest {

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
    }

    private static IUserModel user(String id) {
        return proxy(IUserModel.class, (p, m, a) -> "getUserId".equals(m.getName()) ? id : null);
    }

    /**
     * The user is built once, outside the handler, so every getUser call returns the same proxy;
     * every other method returns null.
     */
    private static IMediaModel media(String userId, LPConstants.LPVideoCodec codec) {
        IUserModel user = user(userId);
        return proxy(IMediaModel.class, (p, m, a) -> "getUser".equals(m.getName()) ? user
                : "getVideoCodec".equals(m.getName()) ? codec : null);
    }

    @Test
    public void showsTheTeachersVideoCodec() {
        // Each getSpeakQueueList call builds a new two-entry list, with the teacher's stream
        // second.
        SpeakQueueVM queue = proxy(SpeakQueueVM.class, (p, m, a) -> "getSpeakQueueList".equals(m.getName())
                ? Arrays.asList(media("s9", LPConstants.LPVideoCodec.VIDEO_CODECH264), media("t1", LPConstants.LPVideoCodec.VIDEO_CODECH265))
                : null);
        IUserModel teacher = user("t1");
        LiveRoom room = proxy(LiveRoom.class, (p, m, a) -> "getTeacherUser".equals(m.getName()) ? teacher
                : "getSpeakQueueVM".equals(m.getName()) ? queue : null);
        // Boolean router methods answer false, because a null for a primitive return makes the
        // proxy throw.
        LiveRoomRouterListener router = proxy(LiveRoomRouterListener.class, (p, m, a) -> "getLiveRoom".equals(m.getName()) ? room
                : m.getReturnType() == boolean.class ? false : null);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup, since an AppCompatActivity needs one.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppCompatActivity activity = controller.setup().get();
        DebugFragment fragment = new DebugFragment();
        DebugPresenter presenter = new DebugPresenter(fragment);
        presenter.setRouter(router);
        fragment.setPresenter(presenter);
        // commitNow attaches the fragment and creates its view before returning, so the next line
        // can read the codec text.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals("H265", ((TextView) fragment.requireView().findViewById(R.id.fragment_debug_video_codec)).getText().toString());
    }
}
