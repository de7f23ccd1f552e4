/*
 * Caches the views of one image chat row, found once at construction, so the adapter can bind
 * recycled rows through these fields. Unlike the emoji holder, it keeps a RelativeLayout container
 * instead of an image view.
 */
package com.baijiahulian.live.ui.study.chat.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R

class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var tvName: TextView
    var rlClick: RelativeLayout
    var mark: ImageView
    var tvMessageType: TextView
    var tvHit: TextView
    var hitTvAfter: TextView
    var ivHitNew: ImageView
    var personalityLabel: ImageView

    init {
        // Each explicit cast throws if the view under its id has a different type, or if the id is
        // missing and the lookup returns null.
        tvName = itemView.findViewById<View>(R.id.item_chat_image_name) as TextView
        rlClick = itemView.findViewById<View>(R.id.live_item_chat_message_image_click) as RelativeLayout
        tvMessageType = itemView.findViewById<View>(R.id.item_live_image_message_from_type_tv) as TextView
        tvHit = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv)
        hitTvAfter = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after)
        mark = itemView.findViewById<View>(R.id.item_live_message_from_image_type_mark_iv) as ImageView
        ivHitNew = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_iv_new)
        personalityLabel = itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel)
    }
}
