package com.baijiahulian.live.ui.teamwork.notification;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.baijiahulian.live.ui.teamwork.notification.model.PkResultMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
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
        List<PkResultMode> teams = new ArrayList<>(Arrays.asList(
                new PkResultMode("Tigers", "t3", 0L, "10", 3, false),
                new PkResultMode("Eagles", "t1", 83000L, "50", 1, true),
                new PkResultMode("Sharks", "t2", 90000L, "30", 2, false)));
        PkRankListAdapter adapter = new PkRankListAdapter(context, teams);
        FrameLayout parent = new FrameLayout(context);

        PkRankListAdapter.MyViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        assertEquals("Eagles", first.getTeamName().getText().toString());
        assertEquals("01:23", first.getTeamTime().getText().toString());
        assertEquals("50", first.getTeamEnergy().getText().toString());
        assertEquals(Color.WHITE, first.getTeamName().getCurrentTextColor());

        PkRankListAdapter.MyViewHolder last = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(last, 2);
        assertEquals("Tigers", last.getTeamName().getText().toString());
        assertEquals("", last.getTeamTime().getText().toString());
        assertEquals(Color.parseColor("#99FFFFFF"), last.getTeamName().getCurrentTextColor());
        adapter.cancelValueAnimator();
    }
}
