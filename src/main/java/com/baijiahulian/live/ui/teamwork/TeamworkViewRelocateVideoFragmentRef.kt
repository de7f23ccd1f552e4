/*
 * Lets code holding a property reference read or replace speakFl on one TeamworkView; get reads
 * the field on each call, and set fails with a cast exception unless given a MicrollView.
 */
package com.baijiahulian.live.ui.teamwork

import com.baijiahulian.live.ui.viewsupport.MicrollView

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class TeamworkViewRelocateVideoFragmentRef(receiver: TeamworkView) :
        MutablePropertyReference0Impl(receiver, TeamworkView::class.java, "speakFl",
                "getSpeakFl()Lcom/baijiahulian/live/ui/viewsupport/MicrollView;", 0) {
    override fun get(): Any? = (this.receiver as TeamworkView).speakFl

    override fun set(value: Any?) {
        (receiver as TeamworkView).speakFl = value as MicrollView
    }
}
