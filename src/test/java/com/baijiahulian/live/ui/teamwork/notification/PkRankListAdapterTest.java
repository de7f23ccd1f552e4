/*
 * Tests PkRankListAdapter on its own and PkRankListDialogFragment inside a host activity. The
 * first test gives the adapter three teams out of rank order and binds view holders by hand at
 * positions 0 and 2, with no RecyclerView. It then reads each row's name, time and energy texts
 * and the name's colour. The second test adds the dialog fragment and pauses frames. It then
 * recreates the activity and checks that the fragment manager brings the fragment back under its
 * tag.
 */
package com.baijiahulian.live.ui.teamwork.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.baijiahulian.live.ui.teamwork.notification.model.PkResultMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The PK rank list: rows come in rank order whatever order the server sends, the user's own
 * team is set apart, and the average answer time shows as mm:ss or not at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PkRankListAdapterTest {

    @Test
    public void rowsFollowRankAndOwnTeamStandsOut() {
        Context context = RuntimeEnvironment.getApplication();
        // Listed as ranks 3, 1, 2; only Eagles has the last flag set to true, and Tigers has a
        // time of 0.
        List<PkResultMode> teams = new ArrayList<>(Arrays.asList(
                new PkResultMode("Tigers", "t3", 0L, "10", 3, false),
                new PkResultMode("Eagles", "t1", 83000L, "50", 1, true),
                new PkResultMode("Sharks", "t2", 90000L, "30", 2, false)));
        PkRankListAdapter adapter = new PkRankListAdapter(context, teams);
        FrameLayout parent = new FrameLayout(context);

        // The FrameLayout serves only as the parent for inflating the row; view type 0.
        PkRankListAdapter.MyViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        // Position 0 holds Eagles, rank 1, although it is second in the list passed in.
        assertEquals("Eagles", first.getTeamName().getText().toString());
        // 83000 ms is 83 s, that is 1 min 23 s, shown as 01:23.
        assertEquals("01:23", first.getTeamTime().getText().toString());
        assertEquals("50", first.getTeamEnergy().getText().toString());
        // The team with the true flag is drawn in white.
        assertEquals(Color.WHITE, first.getTeamName().getCurrentTextColor());

        PkRankListAdapter.MyViewHolder last = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(last, 2);
        assertEquals("Tigers", last.getTeamName().getText().toString());
        // A time of 0 shows an empty text.
        assertEquals("", last.getTeamTime().getText().toString());
        // Other teams get white with alpha 0x99, roughly 60% opacity.
        assertEquals(Color.parseColor("#99FFFFFF"), last.getTeamName().getCurrentTextColor());
        // Stops the adapter's value animator so it does not run on after the test.
        adapter.cancelValueAnimator();
    }

    /** A showing rank list is made again when the system restores its screen. */
    @Test
    public void showingListIsRestoredWithItsScreen() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment at once, so it is in the manager before the recreate.
        host.get().getSupportFragmentManager().beginTransaction().add(new PkRankListDialogFragment(0,
                Collections.singletonList(new PkResultMode("Eagles", "t1", 83000L, "50", 1, true))), "pk").commitNow();
        ShadowChoreographer.setPaused(true); // frames wait for the clock: the list stays until its exit animation
        // recreate() destroys the activity and builds a new one from its saved state, and the
        // fragment manager remakes saved fragments from that state.
        host.recreate();
        assertTrue(host.get().getSupportFragmentManager().findFragmentByTag("pk") instanceof PkRankListDialogFragment);
        // Ends the recreated activity's lifecycle.
        host.pause().stop().destroy();
    }
}
