/*
 * Looks up the views of one emoji chat row once, at construction, so an adapter can bind recycled
 * rows through these fields without repeated findViewById calls.
 */
package com.baijiahulian.live.ui.study.chat.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R

class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var tvName: TextView
    var ivEmoji: ImageView
    var mark: ImageView
    var tvMessageFromType: TextView
    var tvHit: TextView
    var hitTvAfter: TextView
    var ivHitNew: ImageView
    var personalityLabel: ImageView

    /**
     * Each id must exist in the inflated layout; a null lookup throws when stored in these
     * non-null fields.
     */
    init {
        tvName = itemView.findViewById(R.id.item_chat_emoji_name)
        ivEmoji = itemView.findViewById(R.id.item_chat_emoji)
        tvMessageFromType = itemView.findViewById(R.id.item_live_emoji_message_from_type_tv)
        // This id and the three that follow match ids the image and text holders also look up.
        tvHit = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv)
        hitTvAfter = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after)
        mark = itemView.findViewById(R.id.item_live_message_from_emoji_type_mark_iv)
        ivHitNew = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_iv_new)
        personalityLabel = itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel)
    }
}
