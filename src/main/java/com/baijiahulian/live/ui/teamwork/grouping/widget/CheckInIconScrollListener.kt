/*
 * Shrinks and fades the items of an icon list by their distance from the centre, and reports which
 * item the list settles on. onScrolled rescales every attached child on each scroll step. The
 * scale is the cosine of an angle that grows linearly with the child's distance from the middle.
 * onScrollStateChanged notes that the list moved. On the next idle state it asks a
 * LinearSnapHelper for the child nearest the centre and passes that child's adapter position to
 * itemSelectCallback.
 */
package com.baijiahulian.live.ui.teamwork.grouping.widget

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class CheckInIconScrollListener : RecyclerView.OnScrollListener() {

    companion object {
        private const val margin = 40F
        private const val maxWidth = 149F
        private const val minWidth = 38F
    }

    /**
     * Never attached to the list; it is used only to find the view closest to the centre.
     */
    private val linearSnapHelper = LinearSnapHelper()
    var itemSelectCallback: ((position: Int) -> Unit)? = null

    /**
     * Set by a drag or a fling, so an idle state with no movement before it triggers no callback.
     */
    private var isMove = false
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            isMove = true
        }
        if (isMove && newState == RecyclerView.SCROLL_STATE_IDLE) {
            isMove = false
            val snapView = linearSnapHelper.findSnapView(recyclerView.layoutManager)
            if (snapView != null) {
                // This can be RecyclerView.NO_POSITION if the snapped child is no longer bound to
                // an adapter item.
                val position = recyclerView.getChildAdapterPosition(snapView)
                itemSelectCallback?.invoke(position)
            }
        }

    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        val childCount = recyclerView.childCount
        for (j in 0 until childCount) {
            val v: View = recyclerView.getChildAt(j)
            val parentWidth = recyclerView.width
            // The child's centre x in the list's coordinates, shifted by this step's dx.
            val childCenterX = (v.right - v.left) / 2 + v.left + dx
            if (childCenterX > 0 || childCenterX < parentWidth) {
                // In a 1000-pixel-wide list, a child centred at 500 gets angle 0 and so scale 1.
                val angle = angleToScale(
                    childCenterX.toFloat(),
                    parentWidth.toFloat()
                )
                //将角度转换为 X、Y 轴缩放 参数
                val scale = Math.cos(Math.PI * angle / 180).toFloat()
                // The cast throws when the item root is not a ConstraintLayout; the exception is
                // caught, so only the alpha below is applied then.
                try {
                    val constraintLayout = v as ConstraintLayout
                    val child: View = constraintLayout.getChildAt(0)
                    child.scaleY = scale
                    child.scaleX = scale
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Opacity uses the same factor, so items near the edges are both smaller and
                // fainter.
                v.alpha = scale
            }
        }
    }

    private fun distanceToAngle(distance: Float, parentWidth: Float): Float {
        return Math.abs((distance - parentWidth / 2) * (90 / parentWidth * 2));
    }


    private fun angleToScale(distance: Float, parentWidth: Float): Float {

        // a is degrees per pixel, set so that a child centred at either edge gets an angle whose
        // cosine equals the constant given to acos. Scale therefore falls from 1 at the centre to
        // that constant at the edges.
        val a = 180 * Math.acos(0.74496645).toFloat() / Math.PI.toFloat() / parentWidth
        return Math.abs((distance - parentWidth / 2) * (a * 2));
    }


    private fun distanceToScale(distance: Float, parentWidth: Float): Float {
        return Math.abs(distance - parentWidth / 2) * ((0.74496645 - 1).toFloat() / (parentWidth / 2)) + 1
    }

    private fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

}
