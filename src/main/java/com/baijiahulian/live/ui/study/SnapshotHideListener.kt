/*
 * Animator listener that, when the animation it is attached to ends, fades the given FrameLayout
 * out over 400 ms and then hides it.
 */
package com.baijiahulian.live.ui.study

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.FrameLayout

internal class SnapshotHideListener(private val showView: FrameLayout) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        showView
                .animate()
                .alpha(0f)
                .setDuration(400)
                .setListener(object : AnimatorListenerAdapter() {
                    // GONE is set only after the fade completes, so the fade stays visible.
                    override fun onAnimationEnd(animation: Animator) {
                        showView.visibility = View.GONE
                    }
                })
    }

}
