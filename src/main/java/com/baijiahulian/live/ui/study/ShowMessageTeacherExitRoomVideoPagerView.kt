/*
 * Bound mutable property reference to the videoPagerView of one StudyRoomView; the constructor
 * supplies the property name and JVM getter signature for reflective description.
 */
package com.baijiahulian.live.ui.study

import com.baijiahulian.live.ui.study.videopager.pager.VideoPagerView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ShowMessageTeacherExitRoomVideoPagerView(view: StudyRoomView) : MutablePropertyReference0Impl(view, StudyRoomView::class.java, "videoPagerView", "getVideoPagerView()Lcom/baijiahulian/live/ui/study/videopager/pager/VideoPagerView;", 0) {

    override fun get(): Any? {
        var thisV = receiver as StudyRoomView
        return thisV.videoPagerView
    }

    /**
     * Null or a non-VideoPagerView value throws from the cast, so nothing is written.
     */
    override fun set(value: Any?) {
        val thisV = receiver as StudyRoomView
        thisV.videoPagerView = value as VideoPagerView
    }

}
