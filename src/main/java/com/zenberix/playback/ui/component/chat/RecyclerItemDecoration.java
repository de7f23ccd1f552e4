/*
 * Item decoration that puts topSpace above the first row, itemSpace above every other row, and
 * lastItemBottomSpace below the last row.
 */
package com.zenberix.playback.ui.component.chat;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private int topSpace;
    private int itemSpace;
    private int lastItemBottomSpace;

    /**
     * @param topSpace 第一个距离顶部距离
     * @param itemSpace 中间item 顶部距离
     * @param lastItemBottomSpace 最后一个距离底部距离
     */
    public RecyclerItemDecoration(int topSpace, int itemSpace, int lastItemBottomSpace) {
        this.topSpace = topSpace;
        this.itemSpace = itemSpace;
        this.lastItemBottomSpace = lastItemBottomSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int endPosition = state.getItemCount() - 1;
        // The first-row test runs first, so in a one-item list (endPosition 0) the single row gets
        // topSpace and no bottom space.
        if (position == 0) {
            outRect.top = topSpace;
            outRect.bottom = 0;
        } else if (position == endPosition) {
            outRect.top = itemSpace;
            outRect.bottom = lastItemBottomSpace;
        } else {
            outRect.top = itemSpace;
            outRect.bottom = 0;
        }
    }
}
