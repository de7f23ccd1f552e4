/*
 * Holds up to three TXCloudVideoView children plus an optional log view inside one RelativeLayout,
 * and records whether the layout is in full or split mode. Each add method stores the view, sets
 * the mode and attaches it. Snapshots go to a callback that the owner must install beforehand.
 */
package com.zenberix.livecore.wrapper.impl.trtc

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.tencent.rtmp.ui.TXCloudVideoView
import com.zenberix.livecore.listener.OnSnapshotListener

class LPTRTCVideoViews(context: Context?) : RelativeLayout(context) {
    var fullView: TXCloudVideoView? = null
        private set
    var leftView: TXCloudVideoView? = null
        private set
    var rightTopView: TXCloudVideoView? = null
        private set
    var newLogView: View? = null
        private set
    /**
     * Both snapshot methods invoke this callback. While it is null, a snapshot request is dropped
     * and the listener is never called.
     */
    var snapshotCallback: ((OnSnapshotListener) -> Unit)? = null
    /**
     * Reflects the last add call: addFullView sets full, while addLeftView and addRightTopView set
     * split.
     */
    var viewType = LPTRTCPlayerViewType.VIEW_TYPE_FULL
        private set

    fun addLeftView(leftView: TXCloudVideoView) {
        this.leftView = leftView
        viewType = LPTRTCPlayerViewType.VIEW_TYPE_SPLIT
        addView(leftView)
    }

    fun addFullView(fullView: TXCloudVideoView) {
        this.fullView = fullView
        viewType = LPTRTCPlayerViewType.VIEW_TYPE_FULL
        addView(this.fullView)
    }

    fun addRightTopView(rightTopView: TXCloudVideoView) {
        this.rightTopView = rightTopView
        viewType = LPTRTCPlayerViewType.VIEW_TYPE_SPLIT
        addView(rightTopView)
    }

    fun takeSnapShot(onSnapshotListener: OnSnapshotListener) {
        snapshotCallback?.invoke(onSnapshotListener)
    }

    fun takeFullSnapShot(onSnapshotListener: OnSnapshotListener) {
        snapshotCallback?.invoke(onSnapshotListener)
    }

    /**
     * Swaps only the stored references; the children keep their positions in the layout.
     */
    fun switchView() {
        val leftTemp = leftView
        leftView = rightTopView
        rightTopView = leftTemp
    }

    fun release() {
        fullView = null
        rightTopView = null
        leftView = null
    }

    /**
     * A null view is ignored. A view with an existing parent is detached first, because Android
     * refuses to add a view that already has a parent.
     */
    fun addNewLogView(view: View?) {
        if (view == null) return
        if (view.parent != null && view.parent is ViewGroup) {
            (view.parent as ViewGroup).removeView(view)
        }
        newLogView = view
        addView(view)
    }
}
