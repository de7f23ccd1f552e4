/*
 * Pairs each of the two states with an integer code.
 */
package com.valravia.android.zenberix.common.support.tracker

enum class BannedType(val type: Int) {
    BANNED_YES(1),     //已禁言
    BANNED_NO(2)       //未禁言
}
