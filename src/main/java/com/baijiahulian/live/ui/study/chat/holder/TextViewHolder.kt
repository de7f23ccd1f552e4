/*
 * Caches the views of one text chat row at construction, so an adapter can fill recycled rows
 * without searching the view tree again.
 */
package com.baijiahulian.live.ui.study.chat.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R

class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var textView: TextView
    var mark: ImageView
    var messageFromType: TextView
    var hitTv: TextView
    var hitTvAfter: TextView
    var ivHitNew: ImageView
    var personalityLabel: ImageView

    init {
        textView = itemView.findViewById(R.id.item_chat_text_tv)
        mark = itemView.findViewById(R.id.item_live_message_from_text_type_mark_iv)
        messageFromType = itemView.findViewById(R.id.item_live_message_from_text_type_tv)
        // The emoji and image holders look up these same ids, so each of their layouts must
        // provide views under them.
        hitTv = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv)
        hitTvAfter = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after)
        ivHitNew = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_iv_new)
        personalityLabel = itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel)
    }
}
