/*
 * Holds the shared state for one seat in the study video pager. Subclasses handle the view's
 * lifecycle: create, bind, unbind, remove from parent, and release. The flags and profile fields
 * here are read when the seat's state is drawn.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import android.content.Context
import com.baijiahulian.live.ui.study.videopager.item.StudyVideoView
import com.zenberix.livecore.context.LiveRoom
import io.reactivex.disposables.Disposable

abstract class StudyItem(val context: Context, val liveRoom: LiveRoom) {
    var disposableOfVolumeChange: Disposable? = null
    var isAudioOn = false
    var isVideoOn = false
    var isZOrderMediaOverlay = false
    var userId = ""
    var avatar = ""
    var name = ""
    var number = ""
    /**
     * Defaults to an empty seat; RecorderItem clears it in its constructor.
     */
    var isEmptySeat = true

    abstract fun onCreateView()
    abstract fun removeViewFromParent()
    abstract fun getStudyView(): StudyVideoView
    abstract fun isViewInit(): Boolean
    abstract fun bindView()
    abstract fun unBindView()
    abstract fun release()
}
