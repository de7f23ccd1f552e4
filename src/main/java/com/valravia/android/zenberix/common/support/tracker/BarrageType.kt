/*
 * Codes are strings rather than integers; NONE holds "-1".
 */
package com.valravia.android.zenberix.common.support.tracker

enum class BarrageType(val type: String) {
    NONE("-1"),
    ALL_BARRAGE("1"),     //全部弹幕
    TEACHER_BARRAGE("2"), //老师弹幕
    CLOSE_BARRAGE("3")    //关闭弹幕
}
