/*
 * Drives the room-wide presenter with proxy fakes of the room, speak queue, player and router,
 * then pushes events into named PublishSubjects and checks the recorded calls in order. A fake
 * method that returns an Observable hands back the subject keyed by its own method name, so the
 * test feeds exactly the stream the presenter subscribed to. The router must be set before
 * subscribe, and the main looper is idled after the events so work the presenter posted there runs
 * before the check. Both the router and the player append to the same calls list.
 */
package com.baijiahulian.live.ui.activity;

import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;
import com.zenberix.livecore.wrapper.LPPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The room-wide presenter hands the room's events to the router: class start and end, chat
 * forbidding, what the teacher opens or closes, and the teacher's video to show or take out.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalPresenterTest {

    /**
     * Router calls are kept as name plus arguments and player calls as name only, so the expected
     * list interleaves them (getPresenterView, playVideo, setFullScreenView[null]).
     */
    private final List<String> calls = new ArrayList<>();
    private final Map<String, PublishSubject<Object>> subjects = new HashMap<>();

    /**
     * computeIfAbsent lets whoever asks first, the presenter or the test, create the subject, and
     * every later caller gets that same one.
     */
    private PublishSubject<Object> subject(String name) {
        return subjects.computeIfAbsent(name, n -> PublishSubject.create());
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        // The proxy implements only the given interface, and any method its handler does not
        // answer returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
    }

    private IUserModel user(String id) {
        return proxy(IUserModel.class, (p, m, a) -> "getUserId".equals(m.getName()) ? id : null);
    }

    private IMediaModel media(String userId, boolean audio, boolean video) {
        return proxy(IMediaModel.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getUser":
                    // Each call builds a new user proxy, so only its id ties it to the teacher
                    // "t1".
                    return user(userId);
                case "isAudioOn":
                    return audio;
                case "isVideoOn":
                    return video;
                default:
                    return null;
            }
        });
    }

    private LiveRoomRouterListener router() {
        SpeakQueueVM speakQueueVM = proxy(SpeakQueueVM.class, (p, m, a) ->
                m.getReturnType() == Observable.class ? subject(m.getName()) : null);
        IUserModel teacher = user("t1");
        LPPlayer player = proxy(LPPlayer.class, (p, m, a) -> {
            calls.add(m.getName());
            // A handler that returns null for a primitive return type makes the proxy throw, so
            // boolean methods get false.
            return m.getReturnType() == boolean.class ? false : null;
        });
        LiveRoom liveRoom = proxy(LiveRoom.class, (p, m, a) -> {
            if (m.getReturnType() == Observable.class) {
                return subject(m.getName());
            }
            switch (m.getName()) {
                case "getSpeakQueueVM":
                    return speakQueueVM;
                case "getTeacherUser":
                    return teacher;
                case "getPlayer":
                    return player;
                default:
                    return null;
            }
        });
        // getLiveRoom is answered and never recorded, so the expected list holds only the
        // presenter's reactions.
        return proxy(LiveRoomRouterListener.class, (p, m, a) -> {
            if ("getLiveRoom".equals(m.getName())) {
                return liveRoom;
            }
            // A no-argument call has a null array and is kept as its bare name;
            // showMessageForbidChat(true, true) becomes "showMessageForbidChat[true, true]".
            calls.add(m.getName() + (a == null ? "" : java.util.Arrays.toString(a)));
            return m.getReturnType() == boolean.class ? false : null;
        });
    }

    @Test
    public void roomEventsReachTheRouter() {
        GlobalPresenter presenter = new GlobalPresenter();
        presenter.setRouter(router());
        presenter.subscribe();

        subject("getObservableOfClassStart").onNext("start");
        subject("getObservableOfForbidAllChatStatus").onNext(true);
        // Teacher audio on gives OpenAudio; the next change adds video, giving OpenVideo and the
        // three calls that show the video.
        subject("getObservableOfMediaNew").onNext(media("t1", true, false));
        subject("getObservableOfMediaChange").onNext(media("t1", true, true));
        // User "s9" is not the teacher "t1", and the expected list has no entry for this event.
        subject("getObservableOfMediaChange").onNext(media("s9", false, false));
        subject("getObservableOfMediaClose").onNext(media("t1", false, false));
        subject("getObservableOfClassEnd").onNext("end");
        ShadowLooper.idleMainLooper();

        assertEquals(java.util.Arrays.asList(
                "showMessageClassStart",
                "showMessageForbidChat[true, true]",
                "showMessageTeacherOpenAudio",
                "showMessageTeacherOpenVideo",
                "getPresenterView", "playVideo", "setFullScreenView[null]", // the teacher's video is shown
                "showMessageTeacherCloseAV",
                "removeFullScreenView",
                "showMessageClassEnd"), calls);
        // While the whole class may not chat, result messages are held back.
        assertTrue(!presenter.isCanSendForbidMsg());

        // After destroy the new class-start event adds nothing, so the list stays at the ten
        // entries asserted above.
        presenter.destroy();
        subject("getObservableOfClassStart").onNext("again");
        ShadowLooper.idleMainLooper();
        assertEquals(10, calls.size());
        assertTrue(presenter.isDestroyed());
    }

    @Test
    public void teacherSwappingAudioForVideoIsAnnounced() {
        GlobalPresenter presenter = new GlobalPresenter();
        presenter.setRouter(router());
        presenter.subscribe();

        subject("getObservableOfMediaNew").onNext(media("t1", true, false));
        // Audio goes off and video comes on in one change; containsAll checks both messages while
        // ignoring order and any player calls.
        subject("getObservableOfMediaChange").onNext(media("t1", false, true));
        ShadowLooper.idleMainLooper();

        assertTrue(calls.toString(), calls.containsAll(java.util.Arrays.asList(
                "showMessageTeacherCloseAudio", "showMessageTeacherOpenVideo")));
        presenter.destroy();
    }
}
