/*
 * Mutable property reference to the videoPagerView of the StudyRoomView passed at construction,
 * which stays the receiver for every later get and set.
 */
package com.baijiahulian.live.ui.study

import com.baijiahulian.live.ui.study.videopager.pager.VideoPagerView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class InitOtherViewsVideoPagerView(view: StudyRoomView) : MutablePropertyReference0Impl(view, StudyRoomView::class.java, "videoPagerView", "getVideoPagerView()Lcom/baijiahulian/live/ui/study/videopager/pager/VideoPagerView;", 0) {

    override fun get(): Any? {
        val thisV = receiver as StudyRoomView
        return thisV.videoPagerView
    }

    /**
     * The value cast throws on null or a non-VideoPagerView.
     */
    override fun set(value: Any?) {
        val thisV = receiver as StudyRoomView
        thisV.videoPagerView = value as VideoPagerView
    }

}
