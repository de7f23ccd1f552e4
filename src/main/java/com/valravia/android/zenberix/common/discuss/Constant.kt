/*
 * Shared constants: a chat animation duration and a screenshot path name.
 */
package com.valravia.android.zenberix.common.discuss

object Constant {

    const val FLOW_CHAT_ANIM_DURATION = 200L

    const val SCREEN_SHOT_PATH = "gaotu"

}
