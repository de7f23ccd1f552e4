/*
 * When the animation it listens to ends, fades the given FrameLayout to fully transparent over 400
 * ms and then hides it with GONE, reporting that visibility change to VdsAgent.
 */
package com.baijiahulian.live.ui.newlive

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.FrameLayout

import com.growingio.android.sdk.autoburry.VdsAgent

class SnapshotFadeListener( private val showView:FrameLayout):AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        showView.animate().alpha(0.0f).setDuration(400L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Hides the view only after the fade completes, so it stays laid out while
                // becoming transparent.
                showView.visibility = View.GONE
                VdsAgent.onSetViewVisibility(showView,View.GONE)
            }
        })
    }

}
