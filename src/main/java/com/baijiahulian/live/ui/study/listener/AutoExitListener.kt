package com.baijiahulian.live.ui.study.listener

/**
 * Asked by the study room view when the room closes by itself (class over), without a confirmation.
 */
interface AutoExitListener {
    fun AutoExit()
}
