/*
 * Gives get and set access to the view's alarmClockViewFl, and set overwrites the field on the
 * AvatarLiveRoomView directly.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer

internal class ReplaceRoomAlarmClockRef(private val view: AvatarLiveRoomView) {
    fun get() = view.alarmClockViewFl
    fun set(value: AlarmClockContainer) {
        view.alarmClockViewFl = value
    }
}
