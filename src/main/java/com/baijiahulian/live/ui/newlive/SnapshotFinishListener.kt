/*
 * Handles a finished snapshot: marks the view's snapshot as done, saves the bitmap as a JPEG at
 * the given path, and reports a click event when saving succeeds and a liveRoom exists. It then
 * posts to the UI thread a toast-like TextView that fades in and back out showing the success or
 * failure text. Finally it recycles the bitmap.
 */
package com.baijiahulian.live.ui.newlive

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

/**
 *@description 事件处理
 */
class SnapshotFinishListener(private val liveRoomView:LiveRoomView,private val path:String):OnSnapshotFinishListener {
    override fun onFinish(bitmap: Bitmap) {
        // Set before saving, so the flag is true even when the save fails.
        liveRoomView.isSnapShotFinish=true
        var showStr:String
        // Casts the view's context to Activity; a non-Activity context throws ClassCastException.
        if (BitmapUtil.saveImage(liveRoomView.context as Activity, path,bitmap,Bitmap.CompressFormat.JPEG)) {
            showStr=liveRoomView.resources.getString(R.string.live_snap_shot_save_pic_suss)
            //提交截屏打点
            if (liveRoomView.liveRoom != null) {
                liveRoomView.liveRoom!!.hubbleManager.onClickReport("4211171136333824")
            }
        } else {
            showStr=liveRoomView.resources.getString(R.string.live_snap_shot_save_pic_failed)
        }
        val showStrFinally=showStr
        (liveRoomView.context as Activity).runOnUiThread(object : Runnable {
            override fun run() {
                // Timing: the fade-in starts after 480 ms and lasts 240 ms, then the fade-out
                // waits 480 ms more and lasts 240 ms, so the text is gone about 1440 ms after this
                // runs.
                val toastView: TextView = liveRoomView.findViewById(R.id.live_view_snap_shot_toast)
                toastView.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(toastView, View.VISIBLE)
                toastView.setText(showStrFinally)
                toastView.animate().setStartDelay(480).alpha(1f).setDuration(240).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        toastView.animate().setStartDelay(480).alpha(0f).setDuration(240).setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                toastView.visibility = View.GONE
                                VdsAgent.onSetViewVisibility(toastView, View.GONE)
                            }
                        })
                    }
                })
            }
        })
        // Recycled right after posting, which the posted Runnable tolerates because it uses only
        // the string, not the bitmap.
        bitmap.recycle()
    }

}
