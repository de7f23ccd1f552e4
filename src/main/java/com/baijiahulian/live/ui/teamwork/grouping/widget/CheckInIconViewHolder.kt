/*
 * Holds the avatar image view of one check-in icon item, looked up once when the holder is
 * created.
 */
package com.baijiahulian.live.ui.teamwork.grouping.widget

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R

class CheckInIconViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val avatarIcon: AppCompatImageView = view.findViewById(R.id.avatar_live_room_icon_item)
}
