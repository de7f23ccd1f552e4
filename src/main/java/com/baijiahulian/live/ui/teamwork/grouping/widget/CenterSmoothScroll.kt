/*
 * A smooth scroller that lines up the target item's centre with the list's centre and paces the
 * scroll by a speed the caller gives.
 */
package com.baijiahulian.live.ui.teamwork.grouping.widget

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * calculateDtToFit returns the box middle minus the view middle and ignores snapPreference: for a
 * box of 0..1000 and a view of 100..200 that is 500 - 150 = 350 pixels.
 */
class CenterSmoothScroll(context: Context, private val speed: Float) :
    LinearSmoothScroller(context) {
    /**
     * @return 滚动的距离
     */
    override fun calculateDtToFit(
        viewStart: Int,
        viewEnd: Int,
        boxStart: Int,
        boxEnd: Int,
        snapPreference: Int
    ): Int {
        //RecyclerView的中间
        val reViewMidLoc: Int = (boxStart + (boxEnd - boxStart) / 2)
        //目标
        val targetViewMidLoc = ((viewStart + (viewEnd - viewStart) / 2))
        //计算从目标的中心开始滚动，到滚动到RecyclerView中心的距离
        return reViewMidLoc - targetViewMidLoc
    }

    /**
     * @return 滚动的速度，speed 越大 RecyclerView控件平滑滚动的越慢
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
        // Milliseconds per pixel grow with speed and shrink with screen density, so speed 25 at
        // 160 dpi gives about 0.16 ms per pixel; a null displayMetrics throws.
        return speed / displayMetrics!!.densityDpi
    }
}
