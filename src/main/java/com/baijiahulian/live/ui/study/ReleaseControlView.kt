/*
 * Bound mutable property reference for the controlView of one StudyRoomView, passing its name and
 * JVM getter signature so reflection can describe the property.
 */
package com.baijiahulian.live.ui.study

import com.baijiahulian.live.ui.study.control.ControlView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ReleaseControlView(view: StudyRoomView) : MutablePropertyReference0Impl(view, StudyRoomView::class.java, "controlView", "getControlView()Lcom/baijiahulian/live/ui/study/control/ControlView;", 0) {

    override fun get(): Any? {
        val thisV = receiver as StudyRoomView
        return thisV.controlView
    }

    /**
     * Throws on null or non-ControlView input.
     */
    override fun set(value: Any?) {
        val thisV = receiver as StudyRoomView
        thisV.controlView = value as ControlView
    }

}
