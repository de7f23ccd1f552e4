/*
 * When the animation it listens to ends, fades showView to transparent over 400 ms and then hides
 * it with GONE, reporting that change to VdsAgent.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.FrameLayout

import com.growingio.android.sdk.autoburry.VdsAgent

internal class SnapshotAnimatorListener(private val showView: FrameLayout) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        showView.animate().alpha(0f).setDuration(400)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // GONE is set only after the fade finishes, so the view stays in the
                        // layout while it turns transparent.
                        showView.visibility = View.GONE
                        VdsAgent.onSetViewVisibility(showView, View.GONE)
                    }
                })
    }
}
