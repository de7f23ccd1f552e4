/*
 * Wraps a single video surface that is either a player or a recorder view, chosen once by
 * initByMode. Either one is created as a full-size surface view with media-overlay z-order off.
 * Later calls route to whichever one the mode created.
 */
package com.baijiahulian.live.ui.study.videopager.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.impl.LPRecorderView

class VideoRenderView : FrameLayout {
    /**
     * Defaults to PLAYER, so calling getRenderView or setZOrderMediaOverlay before initByMode
     * reads an uninitialized playerView and throws.
     */
    private var mode = RenderMode.PLAYER

    enum class RenderMode {
        RECORDER, PLAYER
    }

    /**
     * Only the view matching mode is ever created; the other stays uninitialized.
     */
    private lateinit var playerView: LPPlayerView
    private lateinit var recorderView: LPRecorderView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    fun initByMode(mode: RenderMode) {
        this.mode = mode
        if (mode == RenderMode.PLAYER) {
            initPlayerView()
        } else if (mode == RenderMode.RECORDER) {
            initRecordView()
        }
    }

    private fun initRecordView() {
        recorderView = LPRecorderView(context)
        recorderView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW)
        recorderView.setZOrderMediaOverlay(false)
        addView(recorderView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun initPlayerView() {
        playerView = LPPlayerView(context)
        playerView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW)
        playerView.setZOrderMediaOverlay(false)
        addView(playerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Overrides the false value set at creation, on the active surface only.
     */
    fun setZOrderMediaOverlay(isOverlay: Boolean) {
        if (mode == RenderMode.PLAYER) {
            playerView.setZOrderMediaOverlay(isOverlay);
        } else if (mode == RenderMode.RECORDER) {
            recorderView.setZOrderMediaOverlay(isOverlay);
        }
    }

    fun getRenderView(): View {
        return when (mode) {
            RenderMode.RECORDER -> recorderView
            RenderMode.PLAYER -> playerView
        }
    }

}
