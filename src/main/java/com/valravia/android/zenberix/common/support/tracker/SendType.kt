/*
 * Pairs each of the two praise sources with an integer code.
 */
package com.valravia.android.zenberix.common.support.tracker

enum class SendType(val type: Int) {
    SEND_SYSTEM(1),     //系统表扬
    SEND_UI(2)          //UI表扬
}
