/*
 * Callback that receives the label type of a tapped clickable image span.
 */
package com.valravia.android.zenberix.common.discuss.chat.span

interface ImageSpanClickListener{
    fun onClick(type: LabelType)
}
