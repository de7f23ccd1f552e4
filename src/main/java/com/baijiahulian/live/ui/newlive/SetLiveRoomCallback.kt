package com.baijiahulian.live.ui.newlive

/**
 * The room's OnLiveRoomListener as the deferred error tasks name it.
 */
typealias SetLiveRoomCallback = SetLiveRoomListener
