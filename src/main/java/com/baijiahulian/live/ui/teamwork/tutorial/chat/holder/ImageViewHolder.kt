/*
 * Holds the views of an image chat row, found once when the holder is built.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.chat.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baijiahulian.live.ui.R

/**
 * The layout must hold all three ids; a missing one makes construction throw.
 */
class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val personalityLabel: ImageView = itemView.findViewById(R.id.avatar_live_room_chat_personal_label)
    val messageContent: TextView = itemView.findViewById(R.id.avatar_live_room_chat_message_content)
    val image : ImageView = itemView.findViewById(R.id.avatar_live_room_chat_image)
}
