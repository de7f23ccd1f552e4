/*
 * Lets BarrageView receive chat messages, get the user's chat number, and unsubscribe.
 */
package com.valravia.android.zenberix.common.discuss.barrage

// 弹幕 viewModel 必须遵守的接口
interface IBarrageViewModel {

    fun setOnReceiveMessage(listener: ((Any?) -> Unit)?)

    // 获取当前用户的聊天号
    fun getCurrentUserNumber(): String?

    fun unSubscribe()

    fun initDisposables(chatVM: Any?)
}
