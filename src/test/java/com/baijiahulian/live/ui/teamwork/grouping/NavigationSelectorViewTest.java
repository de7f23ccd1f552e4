package com.baijiahulian.live.ui.teamwork.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/**
 * LIVE-20: the small-class entry asks the interactive server for the room's enter type; a teamwork
 * room then fetches the check-in info and the grouping and opens the teamwork view with its team;
 * any other room goes to the plain live room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationSelectorViewTest {

    private final StandInBackend backend = StandIn.start();
    private final List<EnterViewType> views = new CopyOnWriteArrayList<>();

    /** What the view asked for its room and its student ("1007", whom no other caller uses), in order. */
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

    @Test
    public void teamworkRoomChecksInAndGroups() throws Exception {
        NavigationSelectorView view = start("124"); // the small class
        assertEquals(Arrays.asList("/openapi/room/getEnterType", "/live/quiz/live/avatar/checkInfo",
                "/live/quiz/live/avatar/studentGrouping"), paths("124"));
        assertEquals(Arrays.asList(EnterViewType.TEAMWORK_VIEW), views);
        assertEquals("T3", view.getTeamworkId());
        assertEquals("L7", view.getTeamworkGroupId());
    }

    @Test
    public void otherRoomTypeGoesToTheLiveRoom() throws Exception {
        start("123"); // the standard room
        assertEquals(Arrays.asList("/openapi/room/getEnterType"), paths("123"));
        assertEquals(Arrays.asList(EnterViewType.LIVE_ROOM_VIEW), views);
    }

    /** A student asked to check in sees the check-in panel (the grouping view stays hidden), its carousel several icons, shrunk off its centre. */
    @Test
    public void checkInShowsItsPanelAndIconCarousel() throws Exception {
        backend.answer("/avatar/checkInfo", 200, "{\"code\":0,\"error_info\":\"\",\"data\":{\"isCheckIn\":1,\"signInCoin\":2,"
                + "\"studentBeLate\":1,\"functionSupport\":0,\"checkInStudentIconInfoList\":[{\"iconNumber\":1,\"iconSource\":1,\"iconUrl\":\"\"}]}}");
        NavigationSelectorView view = start("124");
        ((Activity) view.getContext()).setContentView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(EnterViewType.GROUPING_VIEW), views);
        assertEquals(View.GONE, view.findViewById(R.id.avatar_live_room_group_view).getVisibility());
        RecyclerView carousel = view.findViewById(R.id.avatar_live_room_check_in_recycler);
        assertTrue(carousel.getChildCount() > 2);
        assertTrue(((ViewGroup) carousel.getChildAt(0)).getChildAt(0).getScaleX() < 1);
        view.release();
    }

    /** The grouping animation shows the class's team names on its wheel and the student's own name on its seat. */
    @Test
    public void groupingShowsTheTeamNamesAndTheOwnName() throws Exception {
        backend.answer("/avatar/studentGrouping", 200, "{\"code\":0,\"error_info\":\"\",\"data\":{\"isDisplayAnimation\":1,"
                + "\"attendanceStudentInfoList\":[{\"attendanceStudentIcon\":\"\",\"attendanceStudentName\":\"Ann\",\"isCurrentStudent\":true}],"
                + "\"avatarTeamInfoList\":[{\"avatarTeamName\":\"Eagles\"},{\"avatarTeamName\":\"Tigers\"}]}}");
        NavigationSelectorView view = start("124");
        RecyclerView wheel = view.findViewById(R.id.avatar_live_room_group_recyler);
        RecyclerView.ViewHolder team = wheel.getAdapter().createViewHolder(wheel, 0);
        wheel.getAdapter().bindViewHolder(team, 1);
        assertEquals("Tigers", ((TextView) team.itemView.findViewById(R.id.avatar_live_room_group_name)).getText().toString());
        assertEquals("Ann", ((TextView) view.findViewById(R.id.avatar_live_room_group_self_name)).getText().toString());
        view.release();
    }
}
