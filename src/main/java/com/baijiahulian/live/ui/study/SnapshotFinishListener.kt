/*
 * Runs once a snapshot bitmap is ready: flags the StudyRoomView as finished, picks success or
 * failure text from the JPEG save result, and queues the toast animation on the UI thread. The
 * view's context must be an Activity, since both the save and the UI-thread post cast it.
 */
package com.baijiahulian.live.ui.study

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Bitmap
import android.widget.TextView

import com.baijiahulian.live.ui.R
import com.valravia.android.zenberix_basesdk.util.BitmapUtil
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener

// Saves the snapshot and shows a short fade-in/fade-out toast with the result
internal class SnapshotFinishListener(private val studyRoomView: StudyRoomView, private val path: String) : OnSnapshotFinishListener {

    override fun onFinish(bitmap: Bitmap) {
        // Set before saving, so the flag is true even when the save fails.
        studyRoomView.isSnapShotFinish = true
        val content: String = if (BitmapUtil.saveImage(studyRoomView.context as Activity,
                path, bitmap, Bitmap.CompressFormat.JPEG)) {
            val text = studyRoomView.resources.getString(R.string.live_snap_shot_save_pic_suss)
            // The report is sent only after a successful save and skipped when no live room is
            // attached.
            if (null != studyRoomView.liveRoom) {
                studyRoomView.liveRoom!!.hubbleManager.onClickReport("4211171136333824")
            }
            text
        } else {
            studyRoomView.resources.getString(R.string.live_snap_shot_save_pic_failed)
        }
        (studyRoomView.context as Activity).runOnUiThread {
            val toast = studyRoomView
                .findViewById(R.id.live_view_snap_shot_toast) as TextView
            toast.visibility = TextView.VISIBLE
            toast.text = content
            // Fades in after 480 ms over 240 ms (800*3/5 and 400*3/5); the nested listener then
            // fades out with the same timing and hides the view.
            toast.animate()
                .setStartDelay(800 * 3 / 5)
                .alpha(1f)
                .setDuration(400 * 3 / 5)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        toast.animate()
                            .setStartDelay(800 * 3 / 5)
                            .alpha(0f)
                            .setDuration(400 * 3 / 5)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    toast.visibility = TextView.GONE
                                }
                            })
                    }
                })
        }
        // Recycled right after posting, since the queued block uses only the text string and never
        // touches the bitmap.
        bitmap.recycle()
    }
}
