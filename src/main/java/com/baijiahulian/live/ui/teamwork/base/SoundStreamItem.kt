package com.baijiahulian.live.ui.teamwork.base

/**
 * streamID holds the sample ID from SoundPool.load, matched on load completion; playingID holds
 * the stream ID of its last SoundPool.play, which stop takes.
 */
data class SoundStreamItem(
        val streamID: Int,
        val key: String, //用户自己定义，用于查找音频
        var autoPlay: Boolean,
        var loop: Int = 0,
        var status: Int = 0, //表示流资源的状态，0为未加载，1为已加载
        var playingID: Int = 0
)
