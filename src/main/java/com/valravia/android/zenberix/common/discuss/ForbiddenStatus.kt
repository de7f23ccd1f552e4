/*
 * Three mute states: no one muted, everyone muted, or the user muted.
 */
package com.valravia.android.zenberix.common.discuss

enum class ForbiddenStatus {

    /**
     * 未禁言
     */
    FORBIDDEN_NONE,

    /**
     * 全体禁言
     */
    FORBIDDEN_ALL,

    /**
     * 用户禁言
     */
    FORBIDDEN_SELF
}
