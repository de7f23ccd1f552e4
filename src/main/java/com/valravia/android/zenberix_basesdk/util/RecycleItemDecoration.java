package com.valravia.android.zenberix_basesdk.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a vertical list: every item gets the top space above it and the side space left and
 * right; the last item also gets the bottom space below it.
 */
public class RecycleItemDecoration extends RecyclerView.ItemDecoration {
    private final int topSpace;
    private final int sideSpace;
    private final int bottomSpace;

    public RecycleItemDecoration(int topSpace, int sideSpace, int bottomSpace) {
        this.topSpace = topSpace;
        this.sideSpace = sideSpace;
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = topSpace;
        outRect.left = sideSpace;
        outRect.right = sideSpace;
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        outRect.bottom = adapter != null && position == adapter.getItemCount() - 1 ? bottomSpace : 0;
    }
}
