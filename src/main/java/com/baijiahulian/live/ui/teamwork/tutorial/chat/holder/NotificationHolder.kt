/*
 * Holds only the text view of a notification chat row, found once when the holder is built, with
 * no label image.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.chat.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baijiahulian.live.ui.R

class NotificationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val messageContent: TextView = itemView.findViewById(R.id.avatar_live_room_chat_message_content)
}
