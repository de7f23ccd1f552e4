/*
 * Mutable property reference bound to one StudyRoomView, exposing its redEnvelopeView; the
 * constructor passes the property name and JVM getter signature used to describe it reflectively.
 */
package com.baijiahulian.live.ui.study

import com.baijiahulian.live.ui.study.redenvelope.RedEnvelopeView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DoReEnterRoomRedEnvelopeView(view: StudyRoomView) : MutablePropertyReference0Impl(view, StudyRoomView::class.java, "redEnvelopeView", "getRedEnvelopeView()Lcom/baijiahulian/live/ui/study/redenvelope/RedEnvelopeView;", 0) {

    override fun get(): Any? {
        val thisV = receiver as StudyRoomView
        return thisV.redEnvelopeView
    }

    /**
     * Throws from the cast when given null or a non-RedEnvelopeView value.
     */
    override fun set(value: Any?) {
        val thisV = receiver as StudyRoomView
        thisV.redEnvelopeView = value as RedEnvelopeView
    }

}
