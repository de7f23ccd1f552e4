/*
 * Mutable property reference bound to one StudyRoomView that reads and writes its redEnvelopeView
 * through get and set.
 */
package com.baijiahulian.live.ui.study

import com.baijiahulian.live.ui.study.redenvelope.RedEnvelopeView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ReleaseRedEnvelopeView(view: StudyRoomView) : MutablePropertyReference0Impl(view, StudyRoomView::class.java, "redEnvelopeView", "getRedEnvelopeView()Lcom/baijiahulian/live/ui/study/redenvelope/RedEnvelopeView;", 0) {

    override fun get(): Any? {
        var thisV = receiver as StudyRoomView
        return thisV.redEnvelopeView
    }

    /**
     * The value cast throws on null or any type other than RedEnvelopeView, before the field
     * changes.
     */
    override fun set(value: Any?) {
        var thisV = receiver as StudyRoomView
        thisV.redEnvelopeView = value as RedEnvelopeView
    }

}
