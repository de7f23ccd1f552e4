/*
 * Chains a fade-out onto the end of another animation: the frame then fades from its current alpha
 * to 0 over 400 ms and is set GONE, so it stops taking layout space.
 */
package com.baijiahulian.live.ui.teamwork

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.FrameLayout

class TeamworkViewSnapshotFadeListener(private val showView: FrameLayout) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        showView.animate().alpha(0f).setDuration(400L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                showView.visibility = View.GONE
            }
        })
    }
}
