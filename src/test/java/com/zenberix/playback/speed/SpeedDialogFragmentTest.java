/*
 * Tests SpeedDialogFragment as a BaseComponent subclass opens it. Host builds the fragment with a
 * now_speed argument, binds it to a SpeedPresenter through bindVP and shows it. The test checks
 * that the list has five rows and that the row for the current speed is marked. It then taps
 * another row, reads what Host.onComponentEvent recorded, and checks that the fragment manager is
 * empty afterwards.
 */
package com.zenberix.playback.speed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The speed panel opened by a playback component (as the controller's requestChangeRate does)
 * marks the current speed, and a tapped row reaches the component as the rate request, then closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeedDialogFragmentTest {

    /** The component that opens the panel, as the controller does. */
    static class Host extends BaseComponent {
        /**
         * Codes and bundles are recorded in parallel, one of each per onComponentEvent call, so
         * index i in both lists belongs to the same event.
         */
        final List<Integer> events = new ArrayList<>();
        final List<Bundle> data = new ArrayList<>();

        Host(Context context) {
            super(context);
        }

        @Override
        protected View onCreateComponentView(@NonNull Context context) {
            return new View(context);
        }

        @Override
        protected void onInitView() {
        }

        @Override
        public ComponentKey getKey() {
            return ComponentKey.CONTROLLER_COMPONENT;
        }

        @Override
        public void onComponentEvent(int eventCode, Bundle bundle) {
            events.add(eventCode);
            data.add(bundle);
        }

        /**
         * The panel reads the current speed from the now_speed float argument. bindVP links the
         * dialog to its presenter before the dialog is shown.
         */
        void openSpeedPanel(float speed) {
            SpeedDialogFragment dialog = new SpeedDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putFloat("now_speed", speed);
            dialog.setArguments(bundle);
            bindVP(dialog, new SpeedPresenter(dialog));
            showDialogFragment(getContext(), dialog);
        }
    }

    @Test
    public void tappedSpeedReachesTheComponentAndClosesThePanel() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        Host host = new Host(activity);
        host.openSpeedPanel(1.2f);
        shadowOf(Looper.getMainLooper()).idle();

        SpeedDialogFragment dialog = (SpeedDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = dialog.getDialog().findViewById(R.id.layout_liveback_list_dialog_lv);
        // Measure and layout are run on the ListView; rows are then built directly through the
        // adapter's getView.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        assertEquals(5, list.getAdapter().getCount());
        // rows: 1.8x 1.5x 1.2x 1.0x 0.8x; the current speed is marked
        View current = list.getAdapter().getView(2, null, list);
        View other = list.getAdapter().getView(1, null, list);
        int red = activity.getResources().getColor(R.color.liveback_red_item);
        assertEquals(red, ((android.widget.TextView) current.findViewById(R.id.item_list_tv)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.liveback_white),
                ((android.widget.TextView) other.findViewById(R.id.item_list_tv)).getCurrentTextColor());

        // The click listener sits on item_list_container, not on the text view inside it.
        other.findViewById(R.id.item_list_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The first recorded event carries the tapped row's rate, 1.5 from row 1, under
        // float_data.
        assertEquals(-80010, (int) host.events.get(0));
        assertEquals(1.5f, host.data.get(0).getFloat("float_data"), 0f);
        // The last recorded event has code -80019, and after the tap no fragment remains in the
        // activity.
        assertEquals(-80019, (int) host.events.get(host.events.size() - 1));
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }
}
