/*
 * String keys for flow event parameters: play speed, barrage on/off state, and the current and
 * previous chat status.
 */
package com.callaria.superclass.live.flow.event

object FlowEventParamKey {
    /**
     * 播放速度
     */
    const val FLOW_PARAM_PLAY_SPEED = "play_speed"
    /**
     * 弹幕开启/关闭状态
     */
    const val FLOW_PARAM_BARRAGE_STATUS = "barrage_status"
    /**
     * 当前聊天开启状态
     */
    const val FLOW_CHAT_STATUS = "chat_status"
    /**
     *
     * 修改之前的聊天状态
     */
    const val FLOW_BEFORE_CHAT_STATUS = "before_chat_status"
}
