/*
 * Integer codes for coin prompts; NONE holds -1, outside the 1-to-5 range.
 */
package com.valravia.android.zenberix.common.support.tracker

enum class CoinType (val type: Int) {
    NONE(-1),
    OPTION_CARD(1),     //选择金币数的选项卡
    AUDIO_APPLY(2),     //语音向老师上台申请
    AUDIO_LINK(3),      //语音实时连麦通知
    VIDEO_APPLY(4),     //视频向老师上台申请
    VIDEO_LINK(5)       //视频实时连麦通知
}
