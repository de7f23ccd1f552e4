/*
 * Handles a finished snapshot: marks it done on the view, saves the bitmap as JPEG at the given
 * path, and reports a click only on success and only when a live room exists. It then shows the
 * result text in an on-screen toast view and recycles the bitmap. The context must be an Activity,
 * since both saving and the UI-thread hop cast to it.
 */
package com.baijiahulian.live.ui.teamwork

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import com.baijiahulian.live.ui.R
import com.valravia.android.zenberix_basesdk.util.BitmapUtil
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener

internal class TeamworkViewSnapshotFinishListener(private val teamworkView: TeamworkView,
                                                  private val path: String) : OnSnapshotFinishListener {
    override fun onFinish(bitmap: Bitmap) {
        teamworkView.isSnapShotFinish = true
        // 写入文件
        var ret: String
        if (BitmapUtil.saveImage(teamworkView.context as Activity, path, bitmap, Bitmap.CompressFormat.JPEG)) {
            ret = teamworkView.resources.getString(R.string.live_snap_shot_save_pic_suss)
            if (teamworkView.liveRoom != null)
                teamworkView.liveRoom!!.hubbleManager.onClickReport("4211171136333824");
        } else {
            ret = teamworkView.resources.getString(R.string.live_snap_shot_save_pic_failed)
        }
        (teamworkView.context as Activity).runOnUiThread {
            val toast = teamworkView.findViewById<View>(R.id.view_teamwork_snap_shot_toast) as TextView
            toast.visibility = View.VISIBLE
            toast.text = ret
            toast.animate().setStartDelay(480L).alpha(1f).setDuration(240L).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    toast.animate().setStartDelay(480L).alpha(0f).setDuration(240L).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            toast.visibility = View.GONE
                        }
                    })
                }
            })
        }
        // Recycled on this thread once saving has returned; the UI block uses only the result
        // text, not the bitmap.
        bitmap.recycle()
    }
}
