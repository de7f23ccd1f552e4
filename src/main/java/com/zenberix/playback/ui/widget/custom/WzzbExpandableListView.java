/*
 * Adds scroll, which turns a group and child index into a flat list position and smooth-scrolls to
 * it.
 */
package com.zenberix.playback.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class WzzbExpandableListView extends ExpandableListView {
    public WzzbExpandableListView(Context context) {
        this(context, null);
    }

    public WzzbExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WzzbExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void scroll(int groupPosition, int childPosition) {
        int count = 0;
        for (int i = 0; i < groupPosition; i++) {
            count++;
            // Each earlier group adds one row for itself, plus its children only while it is
            // expanded.
            if (isGroupExpanded(i)) {
                count += getExpandableListAdapter().getChildrenCount(i);
            }
        }
        // Counts the target group's own row: with group 0 expanded to 3 children, scroll(1, 2)
        // gives 1 + 3 + 1 = 5 and scrolls to 7.
        count++;
        super.smoothScrollToPosition(count + childPosition);
    }
}
