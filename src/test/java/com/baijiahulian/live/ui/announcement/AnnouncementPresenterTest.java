/*
 * Wires the announcement presenter to proxy router, room and view and feeds one announcement
 * through a PublishSubject before three checkInput calls. The room's requestAnnouncement and every
 * view method append to one list, so the final assertion also fixes their relative order: the
 * student view is shown before the request goes out. The looper is idled after the announcement so
 * its display calls land before the checks run.
 */
package com.baijiahulian.live.ui.announcement;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;

/**
 * The announcement dialog asks the room for the announcement, shows what arrives, and only offers
 * saving when the text differs from what was last shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementPresenterTest {

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
    }

    @Test
    public void showsTheRoomsAnnouncementAndChecksEdits() {
        PublishSubject<IAnnouncementModel> announcements = PublishSubject.create();
        List<String> calls = new ArrayList<>();
        // Only the announcement stream is answered; requestAnnouncement is recorded, and every
        // other room method gives null.
        LiveRoom liveRoom = proxy(LiveRoom.class, (p, m, a) -> {
            if ("getObservableOfAnnouncementChange".equals(m.getName())) {
                return announcements;
            }
            if ("requestAnnouncement".equals(m.getName())) {
                calls.add("request");
            }
            return null;
        });
        LiveRoomRouterListener router = proxy(LiveRoomRouterListener.class, (p, m, a) -> {
            if ("getLiveRoom".equals(m.getName())) {
                return liveRoom;
            }
            // Boolean methods need false, since a null for a primitive return makes the proxy
            // throw.
            return m.getReturnType() == boolean.class ? false : null;
        });
        AnnouncementContract.View view = proxy(AnnouncementContract.View.class, (p, m, a) -> {
            // Every view call is recorded as its name with its arguments, for example
            // "showCheckStatus[1]".
            calls.add(m.getName() + (a == null ? "" : java.util.Arrays.toString(a)));
            return null;
        });

        AnnouncementPresenter presenter = new AnnouncementPresenter(view);
        presenter.setRouter(router);
        presenter.subscribe();
        // getContent gives the text and every other getter gives the url string, so whichever
        // getter supplies the link returns it.
        announcements.onNext(proxy(IAnnouncementModel.class, (p, m, a) ->
                "getContent".equals(m.getName()) ? "Bring a pencil" : "http://127.0.0.1/notice"));
        ShadowLooper.idleMainLooper();
        // The shown text and url unchanged, then both empty, then changed text with an empty url;
        // the statuses recorded for these follow the announcement entries.
        presenter.checkInput("Bring a pencil", "http://127.0.0.1/notice");
        presenter.checkInput("", "");
        presenter.checkInput("Bring two pencils", "");

        assertEquals(java.util.Arrays.asList(
                "showStudentView",
                "request",
                "showAnnouncementText[Bring a pencil]",
                "showAnnouncementUrl[http://127.0.0.1/notice]",
                "showAnnouncementContentAndUrl[Bring a pencil, http://127.0.0.1/notice]",
                "showCheckStatus[0]",
                "showCheckStatus[0]",
                "showCheckStatus[1]",
                "showCheckStatus[2]"), calls);
    }
}
