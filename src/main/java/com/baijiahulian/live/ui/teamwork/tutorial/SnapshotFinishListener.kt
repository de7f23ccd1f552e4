/*
 * Handles a finished snapshot. It marks the view's snapshot as finished, saves the bitmap as JPEG
 * to the given path and shows the view's snapshot toast with a success or failure text. The toast
 * appears after a 480 ms delay and fades in over 240 ms. It then waits another 480 ms, fades out
 * over 240 ms and is set GONE, so it is on screen for about 1.44 s.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import com.baijiahulian.live.ui.R
import com.valravia.android.zenberix_basesdk.util.BitmapUtil
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener

internal class SnapshotFinishListener(
        private val avatarView: AvatarLiveRoomView,
        private val path: String) : OnSnapshotFinishListener {
    override fun onFinish(bitmap: Bitmap) {
        avatarView.isSnapShotFinish = true
        // The cast to Activity throws if the view was created with some other kind of context.
        val activity =  avatarView.context as Activity
        val finalRes: String = if (BitmapUtil.saveImage(activity, path, bitmap, Bitmap.CompressFormat.JPEG)) {
            avatarView.resources.getString(R.string.live_snap_shot_save_pic_suss).also {
                // The click report is sent only after a successful save, and only when liveRoom is
                // non-null.
                avatarView.liveRoom?.let { it.hubbleManager.onClickReport("4211171136333824") }
            }
        } else {
            avatarView.resources.getString(R.string.live_snap_shot_save_pic_failed)

        }
        // Only the prepared string is used on the UI thread, so the bitmap can be recycled below
        // without waiting for this runnable to run.
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                val viewSnapShot = avatarView.findViewById<TextView>(R.id.live_view_snap_shot_toast)
                viewSnapShot.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(viewSnapShot, View.VISIBLE)
                viewSnapShot.text = finalRes
                viewSnapShot.animate().setStartDelay(480).alpha(1f).setDuration(240).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // fade the toast out again after it was shown
                        viewSnapShot.animate().setStartDelay(480).alpha(0f).setDuration(240).setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                viewSnapShot.visibility = View.GONE
                                VdsAgent.onSetViewVisibility(viewSnapShot, View.GONE)
                            }
                        })
                    }
                })
            }
        })
        if (!bitmap.isRecycled) bitmap.recycle()
    }

}
