package com.valravia.android.zenberix.common.discuss.barrage

// 弹幕状态 枚举类
enum class BarrageStatus {
    /**
     * BarrageView compares these names as strings, so renaming a constant changes filtering.
     */
    ALL_BARRAGE, // 全部弹幕
    TEACHER_BARRAGE, // 只显示老师，助教发送的弹幕
    CLOSE_BARRAGE // 关闭弹幕显示
}
