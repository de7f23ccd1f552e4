/*
 * Caches the emoji row's name text and image views for binding.
 */
package com.valravia.android.zenberix.common.discuss.chat.holder

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.valravia.android.zenberix_basesdk.R

class EmojiViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * findViewById's type argument leaves these as platform types, so a missing id fails only when
     * the view is used.
     */
    val mChatEmojiNameTV = itemView.findViewById<TextView>(R.id.chat_emoji_name_tv)
    val mChatEmojiIV = itemView.findViewById<AppCompatImageView>(R.id.chat_emoji_iv)

}
