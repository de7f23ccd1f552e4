package com.baijiahulian.live.ui.flow.module.discuss.emoji

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.flow.utils.ext.getDp

/**
 * Even spacing around the emoji cells of a page.
 */
class EmojiMarginDecoration : RecyclerView.ItemDecoration() {
    /**
     * Each emoji cell gets 4.getDp() on all four sides, so two neighbouring cells are twice that
     * value apart and an edge cell is once that value from the list border.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val margin = 4.getDp()
        outRect.set(margin, margin, margin, margin)
    }
}
