/*
 * Makes smoothScrollToPosition on a linear list run a CenterSmoothScroll, which brings the target
 * item to the list's centre at the speed given here.
 */
package com.baijiahulian.live.ui.teamwork.grouping.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager(val context: Context, private val speed: Float) :
    LinearLayoutManager(context) {

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?,
        state: RecyclerView.State?,
        position: Int
    ) {
        // A new scroller is made for each call, and the recyclerView and state arguments are not
        // used.
        val scroller = CenterSmoothScroll(context, speed)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
