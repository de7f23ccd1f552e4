/*
 * Mutable property reference bound to one StudyRoomView, reading and writing its controlView
 * through the KMutableProperty0 get and set calls.
 */
package com.baijiahulian.live.ui.study

import com.baijiahulian.live.ui.study.control.ControlView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DoReEnterRoomControlView(view: StudyRoomView) : MutablePropertyReference0Impl(view, StudyRoomView::class.java, "controlView", "getControlView()Lcom/baijiahulian/live/ui/study/control/ControlView;", 0) {

    override fun get(): Any? {
        val thisV = receiver as StudyRoomView
        return thisV.controlView
    }

    /**
     * A null or non-ControlView value makes the cast throw before any write.
     */
    override fun set(value: Any?) {
        val thisV = receiver as StudyRoomView
        thisV.controlView = value as ControlView
    }

}
