package com.baijiahulian.live.ui.flow.utils.ext

/**
 * 格式化整型，超过999显示999+
 * @receiver Int
 * @return String
 */
val Int.hundredStringFormat: String
    get() {
        val number = this
        // For example, 1000 gives "999+" and 999 gives "999".
        return if (number > 999) {
            "999+"
        } else {
            "$number"
        }
    }

/**
 * 把秒转换成时分秒
 * @receiver Int
 * @return String
 */
val Int.videoTimeFormat: String
    get() {
        val duration = this
        if (duration < 0) {
            return "- $duration"
        }
        val second = Math.abs(duration)
        // For example, 3725 gives "01:02:05". Hours have no cap, so 360000 gives "100:00:00".
        val hour = second / 3600
        val minute = (second - hour * 3600) / 60
        val seconds = second % 60
        return String.format("%02d:%02d:%02d", hour, minute, seconds)
    }
