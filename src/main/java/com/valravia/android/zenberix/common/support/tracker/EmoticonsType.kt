/*
 * Pairs each of the two emoticon sources with an integer code.
 */
package com.valravia.android.zenberix.common.support.tracker

enum class EmoticonsType(val type: Int) {
    EMOTICONS_SYSTEM(1),     //系统表情Id
    EMOTICONS_SHOP(2)        //表情商城Id
}
