package com.baijiahulian.live.ui.teamwork.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.network.ILiveWebServer;
import com.baijiahulian.live.ui.teamwork.util.EnterViewType;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The small-class entry asks the interactive server for the room's enter type; a teamwork
 * room then fetches the check-in info (a late student checks in) and the grouping, whose animation
 * turns the name wheel to the student's team; any other room goes to the plain live room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationSelectorViewTest {

    private final StandInBackend backend = StandIn.start();
    private final List<EnterViewType> views = new CopyOnWriteArrayList<>();

    /** What the view asked for its room and its student ("1007", the data set's attending Ann, whom no other caller uses), in order. */
    private List<String> paths(String roomId) {
        List<String> paths = new ArrayList<>();
        for (StandInBackend.Request r : backend.requests) {
            if (("roomId=" + roomId + "&").equals(r.query) || r.body.contains("\"userNumber\":\"1007\"")) paths.add(r.path);
        }
        return paths;
    }

    private NavigationSelectorView start(String roomId) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ILiveWebServer webServer = new ILiveWebServer();
        webServer.init(activity.getApplicationContext(), LiveSDK.getDeployType());
        NavigationSelectorView view = new NavigationSelectorView(activity);
        view.iLiveWebServer = webServer;
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        param.roomId = roomId;
        view.setRoomParams(param);
        view.setUser(new LiveSDKWithUI.LiveRoomUserModel("Ann", "", "1007", LPConstants.LPUserType.Student));
        view.start(true);
        view.setEnterViewTypeListener(type -> {
            views.add(type);
            return kotlin.Unit.INSTANCE;
        });
        long end = System.currentTimeMillis() + 10000;
        while (views.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return view;
    }

    /** Idles the main looper's clock in steps until the condition holds (or 10 s have passed). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * A late student who has still to check in sees the check-in panel (the grouping view hidden), its carousel the
     * served icons at the slot's size, shrunk off its centre; 签到 posts the check-in and shows the success row with
     * the check-in info's coins. The next entry goes straight to grouping, whose wheel ends with the student's team
     * centred, the team names on it and the student's own name on the seat.
     */
    @Test
    public void teamworkRoomChecksInThenGroups() throws Exception {
        NavigationSelectorView view = start("124"); // the small class
        ((Activity) view.getContext()).setContentView(view);
        assertEquals(Arrays.asList(EnterViewType.GROUPING_VIEW), views);
        assertEquals(View.GONE, view.findViewById(R.id.avatar_live_room_group_view).getVisibility());
        RecyclerView carousel = view.findViewById(R.id.avatar_live_room_check_in_recycler);
        BooleanSupplier served = () -> { // each icon the served bitmap, cropped to the slot (the placeholder is 16 px)
            for (int i = 0; i < carousel.getChildCount(); i++) {
                ImageView icon = (ImageView) ((ViewGroup) carousel.getChildAt(i)).getChildAt(0);
                if (icon.getDrawable().getIntrinsicWidth() != 96 || icon.getWidth() != 96 || icon.getHeight() != 96) return false;
            }
            return carousel.getChildCount() > 2;
        };
        idleUntil(served);
        assertTrue(served.getAsBoolean());
        assertTrue(((ViewGroup) carousel.getChildAt(0)).getChildAt(0).getScaleX() < 1);
        view.findViewById(R.id.avatar_live_room_check_in_button_bg).performClick();
        View success = view.findViewById(R.id.avatar_live_room_check_in_bg_container);
        idleUntil(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, success.getVisibility());
        assertEquals("+2学币", ((TextView) view.findViewById(R.id.avatar_live_room_check_in_animator_coin)).getText().toString());
        assertEquals(Arrays.asList("/openapi/room/getEnterType", "/live/quiz/live/avatar/checkInfo",
                "/live/quiz/live/avatar/checkIn"), paths("124"));
        view.release();

        backend.requests.clear();
        views.clear();
        view = start("124");
        ((Activity) view.getContext()).setContentView(view);
        assertEquals(Arrays.asList("/openapi/room/getEnterType", "/live/quiz/live/avatar/checkInfo",
                "/live/quiz/live/avatar/studentGrouping"), paths("124"));
        assertEquals(Arrays.asList(EnterViewType.GROUPING_VIEW), views);
        assertEquals("T3", view.getTeamworkId());
        assertEquals("L7", view.getTeamworkGroupId());
        RecyclerView wheel = view.findViewById(R.id.avatar_live_room_group_recyler);
        Supplier<String> centred = () -> {
            View name = new LinearSnapHelper().findSnapView(wheel.getLayoutManager());
            return name == null || Math.abs(name.getTop() + name.getBottom() - wheel.getHeight()) > 1 ? null
                    : ((TextView) name.findViewById(R.id.avatar_live_room_group_name)).getText().toString();
        };
        idleUntil(() -> "Tigers".equals(centred.get()) && wheel.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("Tigers", centred.get());
        assertEquals(4, wheel.getAdapter().getItemCount());
        assertEquals("Ann", ((TextView) view.findViewById(R.id.avatar_live_room_group_self_name)).getText().toString());
        view.release();
    }

    @Test
    public void otherRoomTypeGoesToTheLiveRoom() throws Exception {
        start("123"); // the standard room
        assertEquals(Arrays.asList("/openapi/room/getEnterType"), paths("123"));
        assertEquals(Arrays.asList(EnterViewType.LIVE_ROOM_VIEW), views);
    }

    /** A second tap on 签到 while the check-in is on its way sends no second check-in. */
    @Test
    public void doubleTapChecksInOnce() throws Exception {
        NavigationSelectorView view = start("124");
        ((Activity) view.getContext()).setContentView(view);
        View button = view.findViewById(R.id.avatar_live_room_check_in_button_bg);
        button.performClick();
        button.performClick();
        View success = view.findViewById(R.id.avatar_live_room_check_in_bg_container);
        idleUntil(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, success.getVisibility());
        assertEquals(1, backend.requests("/live/quiz/live/avatar/checkIn").size());
        view.release();
    }
}
