/*
 * Wraps the redEnvelopeView property of one StudyRoomView as a mutable property reference; every
 * get reads the current field, so reassignments elsewhere show up immediately.
 */
package com.baijiahulian.live.ui.study

import com.baijiahulian.live.ui.study.redenvelope.RedEnvelopeView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class InitOtherViewsRedEnvelopeView(view: StudyRoomView) : MutablePropertyReference0Impl(view, StudyRoomView::class.java, "redEnvelopeView", "getRedEnvelopeView()Lcom/baijiahulian/live/ui/study/redenvelope/RedEnvelopeView;", 0) {

    override fun get(): Any? {
        val thisV = receiver as StudyRoomView
        return thisV.redEnvelopeView
    }

    /**
     * Casting null or another type here throws.
     */
    override fun set(value: Any?) {
        val thisV = receiver as StudyRoomView
        thisV.redEnvelopeView = value as RedEnvelopeView
    }

}
