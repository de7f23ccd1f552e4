/*
 * Mutable property reference bound to one StudyRoomView, reading its interactView on each get and
 * replacing it on each set.
 */
package com.baijiahulian.live.ui.study

import com.baijiahulian.live.ui.study.chat.InteractView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ShowMessageForbidChatInteractView(view: StudyRoomView) : MutablePropertyReference0Impl(view, StudyRoomView::class.java, "interactView", "getInteractView()Lcom/baijiahulian/live/ui/study/chat/InteractView;", 0) {

    override fun get(): Any? {
        val thisV = receiver as StudyRoomView
        return thisV.interactView
    }

    /**
     * The cast throws when value is null or not an InteractView.
     */
    override fun set(value: Any?) {
        val thisV = receiver as StudyRoomView
        thisV.interactView = value as InteractView
    }

}
