/*
 * Finds chat_notification_tv once at construction; the non-null type makes a missing id throw
 * immediately.
 */
package com.valravia.android.zenberix.common.discuss.chat.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valravia.android.zenberix_basesdk.R

/**
 * 通知holder
 */
class NotificationHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val mChatNotificationTV: TextView = itemView.findViewById(R.id.chat_notification_tv)
}
