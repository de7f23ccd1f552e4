package com.baijiahulian.live.ui.teamwork.tutorial.chat

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gap between the messages of the avatar chat list: every message but the first gets some space
 * above it.
 */
class ChatMessageItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = (6 * view.resources.displayMetrics.density + 0.5f).toInt()
        }
    }
}
