/*
 * Formatting and unit helpers for Int and Float: capped counts, signed hour:minute:second strings,
 * and dp or sp to pixel conversion based on the system Resources display metrics rather than an
 * Activity's. The @JvmName-annotated functions give Java callers plain static names for the same
 * logic.
 */
package com.baijiahulian.live.ui.flow.utils.ext

import android.content.res.Resources

/**
 * 格式化整型，超过999显示999+
 * @receiver Int
 * @return String
 */
val Int.hundredStringFormat: String
    get() {
        val number = this
        // Only values above 999 are capped, so 999 stays "999" and negative numbers print as they
        // are.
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
        // The sign is split off first so negative durations format like positive ones; for
        // example, -3725 gives "-01:02:05". Hours never wrap, so 90000 gives "25:00:00".
        val prefix = if (duration < 0) "-" else ""
        val second = Math.abs(duration)
        val hour = second / 3600
        val minute = (second - hour * 3600) / 60
        val seconds = second % 60
        return prefix + String.format("%02d:%02d:%02d", hour, minute, seconds)
    }

/**
 * 格式化整型，超过999显示999+（函数形式）
 */
@JvmName("hundredStringFormatOf")
fun getHundredStringFormat(number: Int): String = number.hundredStringFormat

/**
 * 把秒转换成时分秒（函数形式）
 */
@JvmName("videoTimeFormatOf")
fun Int.getVideoTimeFormat(): String = videoTimeFormat

/**
 * dp 转 px，按系统屏幕密度换算
 */
fun Int.getDp(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * The Int version adds 0.5 before truncating, so 1 at density 2.75 gives 3 px. This Float version
 * keeps the fraction.
 */
fun Float.getDp(): Float = this * Resources.getSystem().displayMetrics.density

@JvmName("dpOf")
fun getDp(value: Int): Int = value.getDp()

val Int.dp: Int
    @JvmName("dpValue")
    get() = getDp()

val Float.dp: Float
    @JvmName("dpFloatValue")
    get() = getDp()

/**
 * sp 转 px，按系统字体缩放换算
 */
fun getSp(value: Float): Float = value * Resources.getSystem().displayMetrics.scaledDensity
