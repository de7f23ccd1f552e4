/*
 * Checks that BaseRecyclerViewAdapter keeps a shown RecyclerView in step with its data. Rows binds
 * each string into a plain TextView, and shown() reads the texts of the laid-out children after
 * idling the main looper. One test watches the rows on screen after an insert, and the other
 * listens on an adapter observer for what append announces.
 */
package com.valravia.android.zenberix_basesdk.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An item put into a shown list appears as a row of its own, and the rows after it move down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRecyclerViewAdapterTest {

    /**
     * A minimal adapter with one view type and one TextView per row. bind calls super before
     * setting the text, so the base holder's own binding still runs.
     */
    static class Rows extends BaseRecyclerViewAdapter<String> {
        @Override
        public BaseViewHolder<String> onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder<String>(new TextView(parent.getContext())) {
                @Override
                public void bind(String data, int position) {
                    super.bind(data, position);
                    ((TextView) itemView).setText(data);
                }
            };
        }
    }

    /**
     * Idles first so that a pending layout pass happens, then returns the child texts from top to
     * bottom. Only laid-out children are counted.
     */
    private static List<String> shown(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void insertedItemShowsAsARowOfItsOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item animator, the children read right after an insert are already the final
        // rows.
        list.setItemAnimator(null);
        Rows rows = new Rows();
        rows.setAllData(Arrays.asList("a", "b"));
        list.setAdapter(rows);
        // Attaching the list as content makes it get measured and laid out.
        activity.setContentView(list);
        assertEquals("[a, b]", shown(list).toString());

        // Inserting at position 0 puts x before a and moves a and b down by one.
        rows.insert("x", 0);
        assertEquals("[x, a, b]", shown(list).toString());
    }

    /** The list is told of an appended item as an inserted row, so the rows it holds stay in step. */
    @Test
    public void appendedItemIsAnnouncedAsInserted() {
        Rows rows = new Rows();
        rows.setAllData(Arrays.asList("a", "b"));
        List<String> told = new ArrayList<>();
        // Records insert and change notices with their start index; a change notice would mean the
        // list was told the wrong kind of update.
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { told.add("inserted " + start); }
            @Override public void onItemRangeChanged(int start, int count) { told.add("changed " + start); }
        });

        rows.append("x");
        // There were two items before, so the appended x is announced as inserted at index 2.
        assertEquals("[inserted 2]", told.toString());
    }
}
