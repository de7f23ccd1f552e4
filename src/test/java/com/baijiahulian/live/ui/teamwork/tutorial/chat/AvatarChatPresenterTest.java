package com.baijiahulian.live.ui.teamwork.tutorial.chat;

import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.baijiahulian.live.ui.study.chat.ChatContract;
import com.baijiahulian.live.ui.study.chat.ChatPresenter;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.livecore.context.LiveRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The teamwork room's chat (and the study room's) follows the room's message list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvatarChatPresenterTest {

    private final StandInBackend backend = StandIn.start();
    private final AtomicInteger refreshes = new AtomicInteger();
    private final List<Object> deletes = new CopyOnWriteArrayList<>();

    /** A view (or router) that counts its full refreshes, keeps the rows it is told to delete and hands out the room. */
    private <T> T stub(Class<T> type, LiveRoom room) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("notifyDataChanged")) refreshes.incrementAndGet();
            if (method.getName().equals("notifyDeleteMessageTrigger")) deletes.add(args[0]);
            return method.getName().equals("getLiveRoom") ? room : null;
        }));
    }

    /** The room, once its chat has logged in and taken in the history. */
    private LiveRoom enter() throws InterruptedException {
        LiveRoom room = LiveRooms.enter(123, null, null);
        room.getChatVM(); // logs in to the chat server
        waitUntil(() -> backend.chat.got("login_req"));
        waitUntil(() -> false, 500);
        return room;
    }

    private void teacherSays(String id) {
        backend.chat.send("{\"message_type\":\"message_receive\",\"id\":\"" + id + "\",\"content\":\"hi\","
                + "\"from\":{\"id\":\"9\",\"number\":\"t9\",\"name\":\"teacher\",\"type\":\"1\"}}");
    }

    /** Each change of the room's message list (each batch of received messages) refreshes the whole chat list. */
    @Test
    public void everyMessageListChangeRefreshesTheChat() throws Exception {
        LiveRoom room = enter();
        List<Object> changes = new CopyOnWriteArrayList<>();
        room.getChatVM().getObservableOfNotifyDataChange().subscribe(changes::add);
        new AvatarChatPresenter(stub(AvatarChatContract.View.class, room), room).subscribe();
        new ChatPresenter(stub(ChatContract.View.class, room), stub(LiveRoomRouterListener.class, room)).subscribe();
        for (String id : new String[] {"m1", "m2"}) {
            int before = changes.size();
            teacherSays(id);
            waitUntil(() -> changes.size() > before);
        }
        assertEquals(2, changes.size());
        assertEquals(2 * 3, refreshes.get()); // each presenter: once on subscribing, then once per change
    }

    /** With only the teacher's messages shown, the teacher deleting the latest one takes its row off the list. */
    @Test
    public void deletingTheLatestMessageTakesItsRowOffTheTeacherOnlyList() throws Exception {
        LiveRoom room = enter();
        AvatarChatPresenter presenter = new AvatarChatPresenter(stub(AvatarChatContract.View.class, room), room);
        presenter.subscribe();
        presenter.onlyShowTeacherMsg(true);
        int shown = presenter.getMessageList().size();
        teacherSays("m1");
        teacherSays("m2");
        waitUntil(() -> presenter.getMessageList().size() == shown + 2);
        backend.chat.send("{\"message_type\":\"message_delete_trigger\",\"id\":\"m2\"}");
        waitUntil(() -> !deletes.isEmpty());
        assertEquals(Arrays.asList(shown + 1), deletes);
    }
}
