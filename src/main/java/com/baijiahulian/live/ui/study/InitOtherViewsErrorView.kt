/*
 * Exposes the errorView property of one bound StudyRoomView as a mutable property reference, with
 * get returning the live value and set assigning it.
 */
package com.baijiahulian.live.ui.study

import com.baijiahulian.live.ui.study.error.ErrorView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class InitOtherViewsErrorView(view: StudyRoomView) : MutablePropertyReference0Impl(view, StudyRoomView::class.java, "errorView", "getErrorView()Lcom/baijiahulian/live/ui/study/error/ErrorView;", 0) {

    override fun get(): Any? {
        val thisV = receiver as StudyRoomView
        return thisV.errorView
    }

    /**
     * Throws if value is null or not an ErrorView.
     */
    override fun set(value: Any?) {
        val thisV = receiver as StudyRoomView
        thisV.errorView = value as ErrorView
    }

}
