/*
 * Exposes the alarmClockViewFl property of the LiveRoomView passed in as a mutable property
 * reference bound to that view, so get and set on this object read and write the field on that
 * receiver.
 */
package com.baijiahulian.live.ui.newlive

import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer

import kotlin.jvm.internal.MutablePropertyReference0Impl

class AlarmClockViewFlProperty(view:LiveRoomView) : MutablePropertyReference0Impl(view,LiveRoomView::class.java, "alarmClockViewFl", "getAlarmClockViewFl()Lcom/baijiahulian/live/ui/newlive/widget/AlarmClockContainer;", 0) {
    override fun get(): AlarmClockContainer? {
        // The receiver is cast back to LiveRoomView because the base class stores it untyped.
        return (this.receiver as LiveRoomView).alarmClockViewFl
    }

    /**
     * Null throws NullPointerException. Any other non-AlarmClockContainer value throws ClassCastException.
     */
    override fun set(value: Any?) {
        (this.receiver as LiveRoomView).alarmClockViewFl = value as AlarmClockContainer
    }

}
