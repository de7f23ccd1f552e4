/*
 * Builds a teammate tile from member info in a Robolectric application context, then checks on
 * that one view that name, energy, user number, a later energy update, the best-coin line and the
 * link-mic status label all follow the item's calls.
 */
package com.baijiahulian.live.ui.teamwork.teammates;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.teamwork.tutorial.model.TeamworkMemberInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A teammate's tile in the teamwork strip: name and energy from the group member info,
 * the best-student coin line, and the link-mic mark while the teammate talks with the teacher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeammateItemTest {

    @Test
    public void tileShowsMemberBestCoinsAndLinkMic() {
        // The first constructor argument is what the energy label shows (42 becomes "42") and the
        // last is what getUserNumber returns; the empty strings and the zero are not checked here.
        TeamworkMemberInfo member = new TeamworkMemberInfo(42, "", 0, "Lin", "", "u1001");
        TeammateItem item = new TeammateItem(RuntimeEnvironment.getApplication(), member);
        // The tile is fetched once and reused, so the later asserts check that updateInfo and the
        // notify calls change this same view rather than a new one.
        View tile = item.getContentView();
        assertEquals("u1001", item.getUserNumber());
        assertEquals("Lin", ((TextView) tile.findViewById(R.id.view_teamwork_teammate_name_label)).getText().toString());
        assertEquals("42", ((TextView) tile.findViewById(R.id.view_teamwork_teammate_energy)).getText().toString());

        // Energy 50 replaces 42 on the existing label; the third argument changes from 0 to 1, but
        // nothing here asserts its effect.
        item.updateInfo(new TeamworkMemberInfo(50, "", 1, "Lin", "", "u1001"));
        assertEquals("50", ((TextView) tile.findViewById(R.id.view_teamwork_teammate_energy)).getText().toString());

        // The number 5 must end up inside the coin line, compared against the full label text.
        item.notifyTeamBest(5);
        assertEquals("学币 +5", ((TextView) tile.findViewById(R.id.view_teamwork_teammate_best_coin)).getText().toString());

        TextView micStatus = tile.findViewById(R.id.view_teamwork_teammate_microphone_status);
        // While connected the label must be VISIBLE with its fixed text; after the end call it
        // must be GONE, not merely INVISIBLE.
        item.notifyVideoConnectionWithTeacher();
        assertEquals(View.VISIBLE, micStatus.getVisibility());
        assertEquals("连麦中", micStatus.getText().toString());
        item.notifyVideoConnectionWithTeacherEnd();
        assertEquals(View.GONE, micStatus.getVisibility());
        item.onDestroy();
    }
}
