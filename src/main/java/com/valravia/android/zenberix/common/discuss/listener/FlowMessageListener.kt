/*
 * Hooks the host supplies to the message input: quick replies, an emoji fragment with its
 * selection callback, sending text, and hiding the control panel.
 */
package com.valravia.android.zenberix.common.discuss.listener

import androidx.fragment.app.Fragment

interface FlowMessageListener {

    fun getQuickReplyList(): List<String>?

    /**
     * 获取livemodule的消息表情fragment
     */
    fun getFlowEmojiFragment(): Fragment?

    /**
     * 当表情选中时回调
     */
    fun setOnEmojiSelected(fragment: Fragment?, dismiss: () -> Unit)

    /**
     * 当点击发送按钮时回调
     */
    fun sendMessage(message: String)

    /**
     * 隐藏底部控制按钮
     */
    fun hideControlPanel()

}
