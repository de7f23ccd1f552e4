/*
 * Lets callers read and replace the alarm clock container of one TeamworkView through a reference
 * object; each get reads the field afresh rather than caching it.
 */
package com.baijiahulian.live.ui.teamwork

import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable reference to alarmClockViewFl on the given view.
 */
internal class TeamworkViewShowReplaceRoomRef(receiver: TeamworkView) :
        MutablePropertyReference0Impl(receiver, TeamworkView::class.java, "alarmClockViewFl",
                "getAlarmClockViewFl()Lcom/baijiahulian/live/ui/newlive/widget/AlarmClockContainer;", 0) {
    override fun get(): Any? = (this.receiver as TeamworkView).alarmClockViewFl

    /**
     * The cast makes null or any non-AlarmClockContainer value throw, so only a real container is
     * ever assigned.
     */
    override fun set(value: Any?) {
        (receiver as TeamworkView).alarmClockViewFl = value as AlarmClockContainer
    }
}
