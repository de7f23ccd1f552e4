/*
 * Holds the views of an emoji chat row, found once when the holder is built.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.chat.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baijiahulian.live.ui.R

/**
 * The row layout must contain all three ids, or construction throws on the null lookup.
 */
class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val personalityLabel: ImageView = itemView.findViewById(R.id.avatar_live_room_chat_personal_label)
    val messageContent: TextView = itemView.findViewById(R.id.avatar_live_room_chat_message_content)
    val emoji : ImageView = itemView.findViewById(R.id.avatar_live_room_chat_emoji)
}
