/*
 * Finds the content TextView once, when the holder is built; a layout lacking chat_text_content_tv
 * throws at that point.
 */
package com.valravia.android.zenberix.common.discuss.chat.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valravia.android.zenberix_basesdk.R

/**
 * 文本holder
 */
class TextViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val mChatTextContentTV: TextView = itemView.findViewById(R.id.chat_text_content_tv)
}
