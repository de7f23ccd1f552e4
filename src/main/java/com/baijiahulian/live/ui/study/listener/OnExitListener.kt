package com.baijiahulian.live.ui.study.listener

/**
 * Asked by a room view when the user wants to leave; the activity decides how to close.
 */
fun interface OnExitListener {
    fun exit()
}
