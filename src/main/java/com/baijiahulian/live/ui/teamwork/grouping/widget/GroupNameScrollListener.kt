/*
 * Watches a snapping group-name list. onScrolled calls drawNewItemListener whenever the first
 * visible item changes. After a fling settles, the children just before and after the centred one
 * fade to transparent over 600 ms. scrollEndListener runs as those fades end.
 */
package com.baijiahulian.live.ui.teamwork.grouping.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class GroupNameScrollListener : RecyclerView.OnScrollListener() {

    /**
     * Starts at 0, so a scroll that leaves item 0 first calls no listener.
     */
    private var lastPosition = 0
    /**
     * Cached on the first scroll; a layout manager that is not a LinearLayoutManager makes this
     * cast throw.
     */
    private var layoutManager: LinearLayoutManager? = null
    var drawNewItemListener: (() -> Unit)? = null
    var scrollEndListener: (() -> Unit)? = null

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (layoutManager == null) {
            layoutManager = recyclerView.layoutManager as LinearLayoutManager
        }
        // This can be RecyclerView.NO_POSITION (-1) when nothing is laid out, which also counts as
        // a change.
        val position = layoutManager!!.findFirstVisibleItemPosition()

        if (position != lastPosition) {
            drawNewItemListener?.invoke()
            lastPosition = position
        }
    }

    private fun distanceToAlpha(distance: Float, parentHeight: Float): Float {
        return Math.abs(distance - parentHeight / 2) * (-(0.5 / (parentHeight / 2))).toFloat() + 1
    }

    private var isMove = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Only a fling sets the flag, so a drag released without a fling reaches idle with no
        // fade.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            isMove = true
        }
        if (isMove && newState == RecyclerView.SCROLL_STATE_IDLE) {
            isMove = false
            val linearSnapHelper = LinearSnapHelper()
            val snapView = linearSnapHelper.findSnapView(recyclerView.layoutManager)
            if (snapView != null) {
                // This is an index among attached children, not an adapter position, so neighbours
                // are found by child order; getChildAt returns null past either end, which the
                // checks below handle.
                val centerViewPosition = recyclerView.indexOfChild(snapView)

                val topView = recyclerView.getChildAt(centerViewPosition - 1)
                val bottomView = recyclerView.getChildAt(centerViewPosition + 1)
                // Both animators share this listener, so scrollEndListener can run twice, once per
                // fade, or not at all when neither neighbour exists.
                val animatorListener = object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        scrollEndListener?.invoke()

                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                }
                if (topView != null) {
                    // ObjectAnimator resolves the property name to the view's setAlpha, fading
                    // from the current alpha down to 0.
                    val animator =
                        ObjectAnimator.ofFloat(topView, "Alpha", topView.alpha, 0F)
                    animator.setDuration(600)
                    //添加监听
                    animator.addListener(animatorListener)
                    animator.start()
                }
                if (bottomView != null) {
                    val animator =
                        ObjectAnimator.ofFloat(bottomView, "Alpha", bottomView.alpha, 0F)
                    animator.addListener(animatorListener)
                    animator.setDuration(600)
                    animator.start()
                }
            }
        }
    }
}
