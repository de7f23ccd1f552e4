/*
 * Finds chat_deny_tv once, when the holder is built; a layout without that id throws there.
 */
package com.valravia.android.zenberix.common.discuss.chat.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valravia.android.zenberix_basesdk.R

class DenyMessageHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val mChatDenyTV: TextView = itemView.findViewById(R.id.chat_deny_tv)
}
