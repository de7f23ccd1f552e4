/*
 * Shows one seat of the study grid in player mode, playing that seat's remote audio and video
 * through the room's player. onCreateView creates the view once and bindView drives it: it shows
 * the empty state, or starts audio and video, subscribes to volume changes and shows the study
 * state. unBindView closes playing video and release ends the volume subscription. bindView and
 * getStudyView read the lateinit view directly, so onCreateView must run first.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.baijiahulian.live.ui.study.videopager.item.StudyVideoView
import com.baijiahulian.live.ui.study.videopager.item.VideoRenderView
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.models.LPUserModel
import com.zenberix.livecore.utils.LPRxUtils
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class PlayerItem(context: Context, liveRoom: LiveRoom) : StudyItem(context, liveRoom) {
    lateinit var view: StudyVideoView

    override fun bindView() {
        // TextUtils.isEmpty treats a null userId as empty, so an unassigned seat also shows the
        // empty state.
        if (isEmptySeat || TextUtils.isEmpty(userId)) {
            view.showEmptyState()
        } else {
            // Without a player, bindView returns without touching the view.
            if (liveRoom.player == null) {
                return
            }

            if (isAudioOn) {
                liveRoom.player.playAudio(userId)
            }

            if (isVideoOn) {
                // The check skips an already playing stream, so rebinding doesn't restart it;
                // playback also waits for a teacher user in the room.
                if (!liveRoom.player.isVideoPlaying(userId) && liveRoom.teacherUser != null) {
                    val model = LPUserModel()
                    model.number = number
                    model.userId = userId

                    // The cast expects the PLAYER render mode from onCreateView to give an
                    // LPPlayerView.
                    liveRoom.player.playVideo(model, view.renderView as LPPlayerView)
                }
            }

            // The null check keeps a single volume subscription across repeated binds.
            if (disposableOfVolumeChange == null) {
                disposableOfVolumeChange = liveRoom.player.getObservableOfVolumeChange(userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Any> { value -> view.notifyVolumeChange((value as Number).toInt()) })
            }

            view.showStudyState(this)
        }
    }

    override fun unBindView() {
        // Playback is closed only when the seat is occupied, its video flag is set and the player
        // reports that user's video as playing.
        if (!isEmptySeat && isVideoOn && liveRoom.player != null && liveRoom.player.isVideoPlaying(userId)) {
            liveRoom.player.playAVClose(userId)
        }
    }

    override fun onCreateView() {
        if (!::view.isInitialized) {
            view = StudyVideoView(context, VideoRenderView.RenderMode.PLAYER)
        }
    }

    override fun removeViewFromParent() {
        if (::view.isInitialized) {
            // A detached view is left alone; the parent is assumed to be a ViewGroup.
            if (view.parent != null) {
                val group = view.parent as ViewGroup
                group.removeView(view)
            }
        }
    }

    override fun getStudyView(): StudyVideoView {
        return view
    }

    override fun isViewInit(): Boolean {
        return ::view.isInitialized
    }

    override fun release() {
        LPRxUtils.unSubscribe(disposableOfVolumeChange)
    }
}
