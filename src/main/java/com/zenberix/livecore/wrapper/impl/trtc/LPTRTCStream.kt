/*
 * Holds the state of one remote TRTC user's stream and manages the video views placed inside that
 * user's player holder. setHolderView installs an LPTRTCVideoViews container as the holder of view
 * and gives it a snapshot callback bound to a room and user id. The add and remove methods cast
 * the holder back to LPTRTCVideoViews, do nothing while view or its holder is null, and expect the
 * holder to be the container from setHolderView. The big- and sub-stream receive flags, set from
 * outside, decide isPlaying, and release detaches the child views before dropping view.
 */
package com.zenberix.livecore.wrapper.impl.trtc

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.zenberix.livecore.listener.OnSnapshotListener
import com.zenberix.livecore.wrapper.impl.LPPlayerView

class LPTRTCStream {
    /**
     * Must be assigned before setHolderView; otherwise the container gets its snapshot callback
     * but is never installed.
     */
    var view: LPPlayerView? = null
    /**
     * The JvmName annotations make the Java accessors getIsBigStreamReceive and
     * setIsBigStreamReceive instead of Kotlin's default isBigStreamReceive and
     * setBigStreamReceive; the same applies to the sub-stream flag.
     */
    @get:JvmName("getIsBigStreamReceive")
    @set:JvmName("setIsBigStreamReceive")
    var isBigStreamReceive: Boolean = false
    @get:JvmName("getIsSubStreamReceive")
    @set:JvmName("setIsSubStreamReceive")
    var isSubStreamReceive: Boolean = false
    fun setHolderView(lptrtcVideoViews: LPTRTCVideoViews, tTRTCCloudRoom: TRTCCloud, userId: String) {
        // A full-type container snapshots the big stream and any other type snapshots the sub
        // stream; the bitmap, which may be null, is passed on unchanged.
        lptrtcVideoViews.snapshotCallback = { snapshotListener: OnSnapshotListener ->
            if ((lptrtcVideoViews.viewType == LPTRTCPlayerViewType.VIEW_TYPE_FULL)) {
                tTRTCCloudRoom.snapshotVideo(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, object : TRTCCloudListener.TRTCSnapshotListener {
                    override fun onSnapshotComplete(bitmap: Bitmap?) {
                        snapshotListener.onSnapshotRenderOver(bitmap);
                    }
                })
            } else {
                tTRTCCloudRoom.snapshotVideo(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, object : TRTCCloudListener.TRTCSnapshotListener {
                    override fun onSnapshotComplete(bitmap: Bitmap?) {
                        snapshotListener.onSnapshotRenderOver(bitmap)
                    }
                })
            }
        }
        if (view != null) {
            view!!.holderView = lptrtcVideoViews;
        }
    }

    /**
     * Throws ClassCastException if the holder is a View other than LPTRTCVideoViews; the add
     * methods below follow the same pattern.
     */
    fun addRightTopView(txCloudVideoView: TXCloudVideoView) {
        if (view != null) {
            val playerHolderView: View? = view!!.holderView
            if (playerHolderView != null) {
                val player: LPTRTCVideoViews = playerHolderView as LPTRTCVideoViews
                player.addRightTopView(txCloudVideoView)
            }
        }
    }

    fun addBackgroundView(logView: View?) {
        // The current log view is always removed first, so passing null only clears it and at most
        // one log view is added through this method.
        removeNewLogView()
        if (logView != null) {
            if (view != null) {
                val playerHolderView: View? = view!!.holderView
                if (playerHolderView != null) {
                    val player: LPTRTCVideoViews = playerHolderView as LPTRTCVideoViews
                    player.addNewLogView(logView)
                }
            }
        }
    }

    fun addLeftView(txCloudVideoView: TXCloudVideoView) {
        if (view != null) {
            val playerHolderView: View? = view!!.holderView
            if (playerHolderView != null) {
                val player: LPTRTCVideoViews = playerHolderView as LPTRTCVideoViews
                player.addLeftView(txCloudVideoView)
            }
        }
    }

    fun addFullView(txCloudVideoView: TXCloudVideoView) {
        if (view != null) {
            val playerHolderView: View? = view!!.holderView
            if (playerHolderView != null) {
                val player: LPTRTCVideoViews = playerHolderView as LPTRTCVideoViews
                player.addFullView(txCloudVideoView)
            }
        }
    }

    /**
     * Only detaches the view from its parent ViewGroup; no TRTC call is made, and the container
     * keeps its rightTopView reference.
     */
    fun removeRightTopView() {
        if (view != null) {
            val playerHolderView: View? = view!!.holderView
            if (playerHolderView != null) {
                val player: LPTRTCVideoViews = playerHolderView as LPTRTCVideoViews
                val rightTopView: TXCloudVideoView? = player.rightTopView
                if (rightTopView != null) {
                    if (rightTopView.parent != null && rightTopView.parent is ViewGroup) {
                        (rightTopView.parent as ViewGroup).removeView(rightTopView as View)
                    }
                }
            }
        }
    }

    fun removeNewLogView() {
        if (view != null) {
            val playerHolderView: View? = view!!.holderView
            if (playerHolderView != null) {
                val player: LPTRTCVideoViews = playerHolderView as LPTRTCVideoViews
                val newLogView: View? = player.newLogView
                if (newLogView != null) {
                    if (newLogView.parent != null && newLogView.parent is ViewGroup) {
                        (newLogView.parent as ViewGroup).removeView(newLogView)
                    }
                }
            }
        }
    }

    fun removeFullView() {
        if (view != null) {
            val playerHolderView: View? = view!!.holderView
            if (playerHolderView != null) {
                val player: LPTRTCVideoViews = playerHolderView as LPTRTCVideoViews
                val fullView: TXCloudVideoView? = player.fullView
                if (fullView != null) {
                    if (fullView.parent != null && fullView.parent is ViewGroup) {
                        (fullView.parent as ViewGroup).removeView(fullView as View)
                    }
                }
            }
        }
    }

    fun removeLeftView() {
        if (view != null) {
            val playerHolderView: View? = view!!.holderView
            if (playerHolderView != null) {
                val player: LPTRTCVideoViews = playerHolderView as LPTRTCVideoViews
                val leftView: TXCloudVideoView? = player.leftView
                if (leftView != null) {
                    if (leftView.parent != null && leftView.parent is ViewGroup) {
                        (leftView.parent as ViewGroup).removeView(leftView as View)
                    }
                }
            }
        }
    }

    /**
     * True only while view is set and at least one of the receive flags is true.
     */
    fun isPlaying(): Boolean {
        return view != null && (isBigStreamReceive || isSubStreamReceive)
    }

    /**
     * The child views are removed while view is still set, because each remove method needs it to
     * reach the holder; the receive flags are not reset, but isPlaying returns false once view is
     * null.
     */
    fun release() {
        removeLeftView()
        removeRightTopView()
        removeNewLogView()
        removeFullView()
        view = null
    }
}
