/*
 * Gives get and set access to the videoPagerView of a single bound StudyRoomView as a mutable
 * property reference, with no caching in between.
 */
package com.baijiahulian.live.ui.study

import com.baijiahulian.live.ui.study.videopager.pager.VideoPagerView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ReleaseVideoPagerView(view: StudyRoomView) : MutablePropertyReference0Impl(view, StudyRoomView::class.java, "videoPagerView", "getVideoPagerView()Lcom/baijiahulian/live/ui/study/videopager/pager/VideoPagerView;", 0) {

    override fun get(): Any? {
        val thisV = receiver as StudyRoomView
        return thisV.videoPagerView
    }

    /**
     * A null or wrongly typed value throws from the cast.
     */
    override fun set(value: Any?) {
        val thisV = receiver as StudyRoomView
        thisV.videoPagerView = value as VideoPagerView
    }

}
