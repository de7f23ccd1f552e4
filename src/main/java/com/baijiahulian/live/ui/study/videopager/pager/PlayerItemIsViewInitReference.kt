/*
 * Binds a mutable reference to one PlayerItem's view property, so it can be read and written
 * through the property-reference API.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import com.baijiahulian.live.ui.study.videopager.item.StudyVideoView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class PlayerItemIsViewInitReference(item: PlayerItem) : MutablePropertyReference0Impl(
        item,
        PlayerItem::class.java,
        "view",
        "getView()Lcom/baijiahulian/live/ui/study/videopager/item/StudyVideoView;",
        0) {

    override fun get(): Any? {
        return (receiver as PlayerItem).view
    }

    /**
     * A value that isn't a StudyVideoView throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as PlayerItem).view = value as StudyVideoView
    }
}
