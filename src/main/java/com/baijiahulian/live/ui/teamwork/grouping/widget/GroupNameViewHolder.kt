/*
 * Holds the text view that shows one group's name, found once when the holder is created.
 */
package com.baijiahulian.live.ui.teamwork.grouping.widget

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R

class GroupNameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val groupNameTV: AppCompatTextView = view.findViewById(R.id.avatar_live_room_group_name)
}
