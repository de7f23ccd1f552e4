/*
 * Exercises KnowLedgeDialog with a KnowLedgeViewModel taken from the activity's ViewModelProviders
 * scope; the dialog's list shows the points set on that view model. The first test feeds two
 * points, shows the dialog, lays its list out by hand and taps the second row. It then checks the
 * published seek time and the selection flags. The second test drives selection only through
 * updateKnowledgePosition, moving the position forward and then back.
 */
package com.zenberix.playback.flow.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.flow.util.ext.ContextExtKt;
import com.zenberix.playback.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow playback: the course-explanation list opened from the top toolbar shows the points of the
 * activity's knowledge view model; tapping one selects it and publishes its time, which the flow
 * playback activity seeks the player to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KnowLedgeDialogTest {

    @Test
    public void tappedPointIsSelectedAndItsTimeIsPublishedForTheSeek() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        KnowLedgeViewModel vm = ViewModelProviders.of(activity).get(KnowLedgeViewModel.class);
        List<PointInfoDTO> points = new ArrayList<>();
        // The third argument is the point's time in seconds, here 60 and 3725. The row format and
        // the published seek value both confirm the unit.
        points.add(new PointInfoDTO("p1", 1, 60, null, 0, false, "1.Intro"));
        points.add(new PointInfoDTO("p2", 2, 3725, null, 0, false, "2.Body"));
        vm.getMDataGetLiveData().setValue(new KnowLedgeModel("m1", points));

        ContextExtKt.showDialogFragment(activity, new KnowLedgeDialog(), "KnowLedgeDialog");
        shadowOf(Looper.getMainLooper()).idle();

        KnowLedgeDialog dialog = (KnowLedgeDialog) activity.getSupportFragmentManager().findFragmentByTag("KnowLedgeDialog");
        RecyclerView list = (RecyclerView) ((ViewGroup) dialog.getView()).getChildAt(0);
        // A RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2.Body", ((TextView) row.findViewById(R.id.item_knowledge_tv_title)).getText().toString());
        // 3725 s is 3600 + 120 + 5, that is 1 h 2 min 5 s, shown as 01:02:05.
        assertEquals("01:02:05", ((TextView) row.findViewById(R.id.item_knowledge_tv_time)).getText().toString());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tap publishes the point's own time, 3725, for the activity's seek.
        assertEquals(3725, (int) vm.getMVideoSeekLiveData().getValue());
        assertTrue(points.get(1).isSelect());
        assertFalse(points.get(0).isSelect());
        // position ticks before the seek lands don't move the selection back
        vm.updateKnowledgePosition(70, 4000);
        // The tapped point stays selected even though 70 lies inside the first point.
        assertTrue(points.get(1).isSelect());
    }

    @Test
    public void playingPositionBeforeTheSelectedPointSelectsTheEarlierPoint() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        KnowLedgeViewModel vm = ViewModelProviders.of(activity).get(KnowLedgeViewModel.class);
        List<PointInfoDTO> points = new ArrayList<>();
        // The first point starts at 0 and the second at 60.
        points.add(new PointInfoDTO("p1", 1, 0, null, 60, false, "1.Intro"));
        points.add(new PointInfoDTO("p2", 2, 60, null, 0, false, "2.Body"));
        vm.getMDataGetLiveData().setValue(new KnowLedgeModel("m1", points));
        vm.getMDataGetLiveData().observe(activity, model -> { });

        // Position 90 of 120 lies past the second point's start at 60, so the second point is
        // selected.
        vm.updateKnowledgePosition(90, 120);
        assertTrue(points.get(1).isSelect());
        // the progress bar moved the player back into the first point
        vm.updateKnowledgePosition(30, 120);
        // Position 30 lies between 0 and 60, so selection moves back to the first point and is
        // cleared on the second.
        assertTrue(points.get(0).isSelect());
        assertFalse(points.get(1).isSelect());
    }
}
